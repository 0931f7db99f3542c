/*
 * Binds a list of file paths to a grid: each bind loads the file at that position into the cell's
 * image through Picasso, scaled to fit the cell.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlenex.background.eraser.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The My Creation grid: one square cell for each saved image path.
 */
public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.CreationHolder> {

    private final Context context;
    /**
     * Kept by reference, not copied, so the caller's later changes show once it notifies the
     * adapter.
     */
    private final ArrayList<String> paths;

    public CreationAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public CreationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreationHolder(LayoutInflater.from(context).inflate(R.layout.item_creation, parent, false));
    }

    @Override
    public void onBindViewHolder(CreationHolder holder, int position) {
        // fit waits for the cell's measured size and scales to it; centerCrop then fills the cell
        // and trims the longer side.
        Picasso.with(context).load(new File(paths.get(position))).fit().centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class CreationHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public CreationHolder(View view) {
            super(view);
            // Looks the image up once per holder, so binding does not search the view tree.
            image = view.findViewById(R.id.creation_image);
        }
    }
}

/*
 * Drives the online photo grid. onCreate builds the Volley queue, menu, search box and two-column
 * grid, then requests the first page of the latest list. A menu pick or the keyboard's search
 * action calls search, which requests the first page of matches. Both requests go through
 * loadPhotos, whose answer replaces the shared photos list that PhotoAdapter reads, and every
 * failure ends in onErrorResponse's toast. Tapping a photo runs pickPhoto, which downloads and
 * caches the larger image before moving on.
 */
package com.renlenex.background.eraser.bgch.onlineimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renlenex.background.eraser.R;
import com.renlenex.background.eraser.bgch.BGChangedActivity;
import com.renlenex.background.eraser.bgch.onlineimage.unImage.ImageService;
import com.renlenex.background.eraser.bgch.onlineimage.unImage.JsonData;
import com.renlenex.background.eraser.bgch.onlineimage.unImage.SearchMenu;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;

/**
 * Online background search: lists the latest photos, searches by category or typed words, credits
 * the photographers, and hands the picked photo to BGChangedActivity as
 * AppConstants.selectedImageUri.
 */
public class SearchActivity extends Activity implements SearchMenu.OnMenuListener, Response.ErrorListener {

    /**
     * One queue for the activity: list, search and download requests all go through it, and their
     * answers are delivered on the main thread.
     */
    public RequestQueue requestQueue;
    public EditText searchEdit;
    public SearchMenu searchMenu;
    /**
     * Backs the grid; its contents are replaced as a whole on each answer, and the adapter reads
     * it by position.
     */
    public List<JsonData.Photo> photos = new ArrayList<>();
    public PhotoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        requestQueue = Volley.newRequestQueue(this);

        findViewById(R.id.imageback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchMenu = findViewById(R.id.search_menu);
        searchMenu.setMenuListener(this);
        searchEdit = findViewById(R.id.search_edit);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The category menu shows only while the search box has focus.
                searchMenu.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the keyboard handles them as usual.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                search(v.getText().toString());
                return true;
            }
        });

        RecyclerView recyclerView = findViewById(R.id.rv_search);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(R.id.search_credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageService.appLink(SearchActivity.this);
            }
        });

        // String.valueOf turns a missing endpoint into the address "null", which Volley reports
        // as a failed request.
        loadPhotos(Uri.parse(String.valueOf(ImageService.API_LIST_PHOTOS)).buildUpon()
                .appendQueryParameter("client_id", ImageService.CLIENT_ID)
                .appendQueryParameter("per_page", ImageService.PAGE_COUNT)
                .appendQueryParameter("page", "1").toString(), false);
    }

    @Override
    public void onSelected(SearchMenu.SearchMenuItem item) {
        // Puts the item's getEn text into the box, then searches for that same text.
        searchEdit.setText(item.getEn());
        search(item.getEn());
    }

    public void search(String query) {
        // Hides the menu directly; clearFocus also triggers the focus listener, which hides it
        // again.
        searchMenu.setVisibility(View.GONE);
        searchEdit.clearFocus();
        // appendQueryParameter percent-encodes the query, so spaces and symbols in typed words
        // reach the server intact.
        loadPhotos(Uri.parse(String.valueOf(ImageService.API_SEARCH_PHOTOS)).buildUpon()
                .appendQueryParameter("query", query)
                .appendQueryParameter("client_id", ImageService.CLIENT_ID)
                .appendQueryParameter("per_page", ImageService.PAGE_COUNT)
                .appendQueryParameter("page", "1").toString(), true);
    }

    /**
     * The list answers an array of photos, the search an object whose results hold them; either
     * replaces the grid.
     */
    public void loadPhotos(String url, final boolean isSearch) {
        requestQueue.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // isSearch picks the parser, because the two endpoints answer in different shapes.
                List<JsonData.Photo> list = isSearch
                        ? JSON.parseObject(response, JsonData.SearchResult.class).getResults()
                        : JSON.parseArray(response, JsonData.Photo.class);
                // Clears before adding so a new answer never keeps photos from the previous one;
                // notifyDataSetChanged then rebinds the whole grid.
                photos.clear();
                photos.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }, this));
    }

    /**
     * Downloads the regular-size image into the cache folder and opens the background screen
     * with it.
     */
    public void pickPhoto(final JsonData.Photo photo) {
        // A maximum width and height of 0 tell Volley not to downscale, so the bitmap keeps the
        // regular image's full size.
        requestQueue.add(new ImageRequest(photo.getUrls().getRegular(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Named by photo id, so picking the same photo again overwrites its earlier file.
                File file = new File(getCacheDir(), photo.getId() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 100; the format is still lossy.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    // A failed write is reported like a network failure, and the screen stays open
                    // so another photo can be picked.
                    onErrorResponse(new VolleyError(e));
                    return;
                }
                // Handed on through the shared AppConstants field instead of an intent extra.
                AppConstants.selectedImageUri = Uri.fromFile(file);
                startActivity(new Intent(SearchActivity.this, BGChangedActivity.class));
                // finish closes the search, so back from the background screen skips it.
                finish();
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, this));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // One message for every failure: the list, the search, the download and the cache write.
        Toast.makeText(this, "Could not load photos", Toast.LENGTH_SHORT).show();
    }

    /**
     * An inner class, so it reads the activity's photos list directly and keeps no copy.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            final JsonData.Photo photo = photos.get(position);
            // The grid loads the small URL; the larger regular URL is fetched only on a pick.
            Picasso.with(SearchActivity.this).load(photo.getUrls().getSmall()).into(holder.image);
            holder.name.setText(photo.getUser().getName());
            // Listeners are set again on every bind because holders are reused for other
            // positions; each one captures the photo at that position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPhoto(photo);
                }
            });
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name calls ImageService.photoLink with that photo's
                    // photographer.
                    ImageService.photoLink(SearchActivity.this, photo.getUser());
                }
            });
        }

        public class PhotoHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public TextView name;

            public PhotoHolder(View view) {
                super(view);
                image = view.findViewById(R.id.search_photo_image);
                name = view.findViewById(R.id.search_photo_user);
            }
        }
    }
}

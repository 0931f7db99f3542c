/*
 * Builds a three-column grid of search categories whose entries come from a JSON asset that
 * fastjson parses when the view is constructed. Every constructor runs init, which inflates the
 * layout, reads the asset into mItems and hands that same list to MenuAdapter, with
 * MenuSpanSizeLookup widening a few fixed positions. Binding loads each thumbnail through Picasso,
 * picks a label by device language and stores the item as the cell's tag. A tap reads the tag back
 * and passes the item to the OnMenuListener set through setMenuListener.
 */
package com.renlenex.background.eraser.bgch.onlineimage.unImage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlenex.background.eraser.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import androidx.core.content.ContextCompat;
import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import unnamed.LocaleUtil;
import unnamed.StreamUtil;

public class SearchMenu
  extends LinearLayout
{
  /**
   * The adapter keeps its own reference for getItemCount but binds from this field; after init
   * both point to the same list.
   */
  public List<Object> mItems;
  /**
   * May stay null, and taps are ignored until setMenuListener supplies one.
   */
  public OnMenuListener mListener;
  public RecyclerView mRecyclerView;
  
  public SearchMenu(Context context)
  {
    super(context);
    init();
  }
  
  public SearchMenu(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public SearchMenu(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init();
  }
  
  private List<Object> createMenuItems()
  {
    List<Object> items = new ArrayList<>();
    try
    {
      // The asset name comes from CipherClient, so a name that matches no asset throws here and
      // falls to the catch.
      InputStream in = getContext().getAssets().open(CipherClient.SearchMenu_5());
      String json = StreamUtil.readText(in);
      in.close();
      // A null result from readText gives an empty menu without an exception.
      if (json != null)
      {
        // The list is typed Object, so onBindViewHolder checks each entry with instanceof before
        // drawing it.
        for (SearchMenuItem item : JSON.parseArray(json, SearchMenuItem.class))
        {
          items.add(item);
        }
      }
      return items;
    }
    catch (Exception e)
    {
      // Any failure is only printed. Nothing is added to items until parseArray has succeeded, so
      // the menu then shows zero cells.
      e.printStackTrace(); 
      
    }
    return items;
  }
  
  private void init()
  {
    // Inflating into this view must come before findViewById, which looks up search_menu_rv among
    // the children just added.
    inflate(getContext(), R.layout.view_unimage_menu, this);
    this.mRecyclerView = findViewById(R.id.search_menu_rv);
    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blur));
    setOrientation(VERTICAL);
    // Three spans per row; MenuSpanSizeLookup lets a few positions take two of them.
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
    layoutManager.setSpanSizeLookup(new MenuSpanSizeLookup());
    // mItems must be filled before the adapter is built, because the adapter keeps this same list
    // reference.
    this.mItems = createMenuItems();
    this.mRecyclerView.setAdapter(new MenuAdapter(this.mItems));
    this.mRecyclerView.setLayoutManager(layoutManager);
  }
  
  public void setMenuListener(OnMenuListener listener)
  {
    this.mListener = listener;
  }
  
  public class MenuAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
    public final List<Object> mRecyclerViewItems;
    
    public MenuAdapter(List<Object> items)
    {
      this.mRecyclerViewItems = items;
    }
    
    public int getItemCount()
    {
      return this.mRecyclerViewItems.size();
    }
    
    public int getItemViewType(int position)
    {
      return 0;
    }
    
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      MenuItemGridViewHolder gridHolder = (MenuItemGridViewHolder) holder;
      // Reads the outer mItems, the same list the adapter counts, so positions line up. An entry
      // that is not a SearchMenuItem leaves the cell unchanged.
      if (mItems.get(position) instanceof SearchMenuItem)
      {
        SearchMenuItem item = (SearchMenuItem) mItems.get(position);
        if (item == null) {
          return;
        }
        Picasso.with(getContext()).load(item.getThumnail()).into(gridHolder.imageView);
        // A Korean locale shows alias. Other locales show en, except that an en equal to
        // SearchMenu_1 or SearchMenu_3 shows SearchMenu_2 or SearchMenu_4 instead. For example, in
        // a non-Korean locale an en matching neither value is shown as it is.
        String label = "ko".equals(LocaleUtil.getLanguage(getContext())) ? item.getAlias() : item.getEn().equals(CipherClient.SearchMenu_1()) ? CipherClient.SearchMenu_2() : item.getEn().equals(CipherClient.SearchMenu_3()) ? CipherClient.SearchMenu_4() : item.getEn();
        gridHolder.title.setText(label);
        // The tag carries the bound item to the click handler, so a click reports the item last
        // bound to this cell.
        gridHolder.root.setTag(item);
      }
    }
    
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return new MenuItemGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_unimage_menu_item, parent, false));
    }
    
    public class MenuItemGridViewHolder
      extends RecyclerView.ViewHolder
    {
      public ImageView imageView;
      public FrameLayout root;
      public TextView title;
      
      public MenuItemGridViewHolder(View view)
      {
        super(view);
        this.imageView = view.findViewById(R.id.search_menu_image);
        this.root = view.findViewById(R.id.search_menu_root);
        // The listener is attached once per holder, not on each bind. The item it reports is read
        // from the tag at click time.
        this.root.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            onClickImageView(v);
          }
        });
        this.title = view.findViewById(R.id.search_menu_text);
      }
      
      public void onClickImageView(View view)
      {
        // The instanceof check already rejects a null tag, and a missing listener turns the tap
        // into a no-op.
        if (view.getTag() != null && view.getTag() instanceof SearchMenuItem && mListener != null) {
          mListener.onSelected((SearchMenuItem) view.getTag());
        }
      }
    }
  }
  
  public static class MenuSpanSizeLookup
    extends GridLayoutManager.SpanSizeLookup
  {
    public int getSpanSize(int position)
    {
      // Positions 0, 6, 17, 43, 50 and 59 take two of the three spans. With position 0 wide, row
      // one holds positions 0 and 1, row two holds 2, 3 and 4, and row three holds 5 and then the
      // wide 6.
      if (position == 0 || position == 6 || position == 17 || position == 43 || position == 50 || position == 59) {
        return 2;
      }
      return 1;
    }
  }
  
  /**
   * Filled by fastjson from the asset JSON, so the field names have to match the JSON keys,
   * including the spelling "thumnail".
   */
  public static class SearchMenuItem
  {
    public String alias;
    public String en;
    public String thumnail;
    
    public String getAlias()
    {
      return this.alias;
    }
    
    public String getEn()
    {
      return this.en;
    }
    
    public String getThumnail()
    {
      return this.thumnail;
    }
    
    public void setAlias(String alias)
    {
      this.alias = alias;
    }
    
    public void setEn(String en)
    {
      this.en = en;
    }
    
    public void setThumnail(String thumnail)
    {
      this.thumnail = thumnail;
    }
  }
  
  /**
   * Implemented by the host to react to a tapped category. It receives the item that was stored as
   * the tapped cell's tag.
   */
  public interface OnMenuListener
  {
    void onSelected(SearchMenuItem item);
  }
}

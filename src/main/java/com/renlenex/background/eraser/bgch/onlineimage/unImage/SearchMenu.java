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
import java.util.Iterator;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import androidx.core.content.ContextCompat;
import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import unnamed.LocaleUtil;
import unnamed.StreamUtil;

/**
 * Vertical panel with a three-column grid of search categories read from a bundled asset; taps are
 * forwarded to the OnMenuListener.
 */
public class SearchMenu
  extends LinearLayout
{
  public List<Object> mItems;
  public OnMenuListener mListener;
  public RecyclerView mRecyclerView;
  
  public SearchMenu(Context paramContext)
  {
    super(paramContext);
    init();
  }
  
  public SearchMenu(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    init();
  }
  
  public SearchMenu(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    init();
  }
  
  /**
   * Loads the menu from an asset whose name comes from CipherClient. Any failure is printed and
   * yields whatever was collected so far, possibly an empty list, so the menu never throws. If
   * reading fails, the stream is not closed.
   */
  private List<Object> createMenuItems()
  {
    ArrayList localArrayList = new ArrayList();
    try
    {
      InputStream localInputStream = getContext().getAssets().open(CipherClient.SearchMenu_5());
      String str = StreamUtil.readText(localInputStream);
      localInputStream.close();
      // A null text gives an empty list, not an error.
      if (str != null)
      {
        Iterator localIterator = JSON.parseArray(str, SearchMenuItem.class).iterator();
        while (localIterator.hasNext())
        {
          SearchMenuItem localSearchMenuItem = (SearchMenuItem)localIterator.next();
          localArrayList.add(localSearchMenuItem);
        }
      }
      return localArrayList;
    }
    catch (Exception localException)
    {
      localException.printStackTrace(); 
      
    }
    return localArrayList;
  }
  
  /**
   * The items must be loaded before the adapter is built because the adapter keeps the same list
   * instance that onBindViewHolder reads through mItems.
   */
  private void init()
  {
    inflate(getContext(), R.layout.view_unimage_menu, this);
    this.mRecyclerView = ((RecyclerView)findViewById(R.id.search_menu_rv));
    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blur));
    // 1 is LinearLayout.VERTICAL.
    setOrientation(1);
    GridLayoutManager localGridLayoutManager = new GridLayoutManager(getContext(), 3);
    // Set before the manager is attached so the first layout already uses the wide cells.
    localGridLayoutManager.setSpanSizeLookup(new MenuSpanSizeLookup());
    this.mItems = createMenuItems();
    this.mRecyclerView.setAdapter(new MenuAdapter(this.mItems));
    this.mRecyclerView.setLayoutManager(localGridLayoutManager);
  }
  
  public void setMenuListener(OnMenuListener paramOnMenuListener)
  {
    this.mListener = paramOnMenuListener;
  }
  
  public class MenuAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
    public final List<Object> mRecyclerViewItems;
    
    public MenuAdapter(List<Object> paramList)
    {
      this.mRecyclerViewItems = paramList;
    }
    
    public int getItemCount()
    {
      return this.mRecyclerViewItems.size();
    }
    
    public int getItemViewType(int paramInt)
    {
      return 0;
    }
    
    /**
     * Reads the item from SearchMenu.mItems, which is the same list the adapter holds, so both
     * indices agree.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
    {
      MenuAdapter.MenuItemGridViewHolder localMenuItemGridViewHolder = (MenuAdapter.MenuItemGridViewHolder)paramViewHolder;
      if ((SearchMenu.this.mItems.get(paramInt) instanceof SearchMenu.SearchMenuItem))
      {
        SearchMenu.SearchMenuItem localSearchMenuItem = (SearchMenu.SearchMenuItem)SearchMenu.this.mItems.get(paramInt);
        if (localSearchMenuItem == null) {
          return;
        }
        Picasso.with(SearchMenu.this.getContext()).load(localSearchMenuItem.getThumnail()).into(localMenuItemGridViewHolder.imageView);
        // On a device whose language is "ko" the alias is shown. Otherwise two particular English
        // names are swapped for replacement labels from CipherClient, and any other English name
        // is shown as is. A null en throws here.
        String s = "ko".equals(LocaleUtil.getLanguage(SearchMenu.this.getContext())) ? localSearchMenuItem.getAlias() : localSearchMenuItem.getEn().equals(CipherClient.SearchMenu_1()) ? CipherClient.SearchMenu_2() : localSearchMenuItem.getEn().equals(CipherClient.SearchMenu_3()) ? CipherClient.SearchMenu_4() : localSearchMenuItem.getEn();
        localMenuItemGridViewHolder.title.setText(s);
        // The tag on the root is how a click finds its item, so it must be set on every bind;
        // views that are recycled keep the old tag when the item is not a SearchMenuItem.
        localMenuItemGridViewHolder.root.setTag(localSearchMenuItem);
      }
    }
    
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
      return new MenuItemGridViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.view_unimage_menu_item, paramViewGroup, false));
    }
    
    public class MenuItemGridViewHolder
      extends RecyclerView.ViewHolder
    {
      public ImageView imageView;
      public FrameLayout root;
      public TextView title;
      
      public MenuItemGridViewHolder(View paramView)
      {
        super(paramView);
        this.imageView = ((ImageView)paramView.findViewById(R.id.search_menu_image));
        this.root = ((FrameLayout)paramView.findViewById(R.id.search_menu_root));
        this.root.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View paramAnonymousView)
          {
            SearchMenu.MenuAdapter.MenuItemGridViewHolder.this.onClickImageView(paramAnonymousView);
          }
        });
        this.title = ((TextView)paramView.findViewById(R.id.search_menu_text));
      }
      
      /**
       * Ignores clicks with no SearchMenuItem tag or with no listener set.
       */
      public void onClickImageView(View paramView)
      {
        if ((paramView.getTag() != null) && ((paramView.getTag() instanceof SearchMenu.SearchMenuItem)) && (SearchMenu.this.mListener != null)) {
          SearchMenu.this.mListener.onSelected((SearchMenu.SearchMenuItem)paramView.getTag());
        }
      }
    }
  }
  
  /**
   * Makes fixed positions two columns wide out of three. It is tied to the order of entries in the
   * asset, so reordering the asset moves the wide cells.
   */
  public static class MenuSpanSizeLookup
    extends GridLayoutManager.SpanSizeLookup
  {
    public int getSpanSize(int paramInt)
    {
      // For example, position 6 takes two spans, so it shares its row with one single-span cell.
      if ((paramInt == 0) || (paramInt == 6) || (paramInt == 17) || (paramInt == 43) || (paramInt == 50) || (paramInt == 59)) {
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
    
    public void setAlias(String paramString)
    {
      this.alias = paramString;
    }
    
    public void setEn(String paramString)
    {
      this.en = paramString;
    }
    
    public void setThumnail(String paramString)
    {
      this.thumnail = paramString;
    }
  }
  
  public static abstract interface OnMenuListener
  {
    public abstract void onSelected(SearchMenu.SearchMenuItem paramSearchMenuItem);
  }
}

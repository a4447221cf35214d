/*
 * Binds ImageItem entries to grid cells, each showing a thumbnail, a check box and, for videos, a
 * duration label. The constructor chosen decides how a check-box tap is reported. One takes an
 * ItemCheckListener, as ImageGridActivity uses. The other takes an ImageSelectListener plus a
 * select mode that dims items which can't be picked. Thumbnails come from the shared BitmapCache,
 * whose callback compares the cell's tag so a recycled cell only shows its current item.
 */
package com.jalvitro.parent.choisepic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.videoplayer.MyVideoPlayer;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private Activity context;
    private List<ImageItem> items;

    /**
     * One instance serves every cell; it checks the path passed back against each view's tag
     * before setting the bitmap.
     */
    private BitmapCache.BitmapLoadCallback imageCallback = new AdapterImageCallback(ImageGridAdapter.this);

    private BitmapCache bitmapCache;

    private ItemCheckListener clickListener;

    private ImageSelectListener selectListener;

    /** 0: nothing picked, 1: a video picked, 2: pictures picked; the others are dimmed. */
    private int selectMode;

    public interface ItemCheckListener {
        public void onCheck(View v, int position, ImageView view);
    }

    public interface ImageSelectListener {
        public void onItemClick(int position, ImageView view);
    }

    /**
     * Check-listener form: selectMode stays 0, so every item is fully opaque and every check box
     * is visible.
     */
    public ImageGridAdapter(BitmapCache bitmapCache, Activity context,
                            List<ImageItem> items, ItemCheckListener clickListener) {
        this.context = context;
        this.items = items;
        this.bitmapCache = bitmapCache;
        this.clickListener = clickListener;
    }

    /**
     * Select-listener form: clickListener stays null, so check-box taps go to selectListener.
     */
    public ImageGridAdapter(BitmapCache bitmapCache, Activity context, int selectMode,
                            List<ImageItem> items, ImageSelectListener selectListener) {
        this.context = context;
        this.items = items;
        this.bitmapCache = bitmapCache;
        this.selectMode = selectMode;
        this.selectListener = selectListener;
    }

    /**
     * Redraws the visible cells so dimming and check-box visibility follow the new mode.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return null != items ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != items && null != items.get(position) ? items
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Each cell is inflated once and then recycled. The ViewHolder kept in the view's tag
        // saves repeated findViewById calls.
        if (null == convertView){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_choise_pic, null);
            holder.thumb = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.checkBox = (ImageView) convertView
                    .findViewById(R.id.iv_check);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ImageItem item = items.get(position);

        holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The tag marks which item this cell now holds. If an earlier load for the recycled cell
        // finishes later, the callback sees a different tag and drops that bitmap.
        holder.thumb.setTag(item.filePath);
        bitmapCache.loadInto(holder.thumb, item.thumbnailPath,
                item.filePath, imageCallback);

        if (item.selected) {
            holder.checkBox.setBackgroundResource(R.drawable.checked);
        } else{
            holder.checkBox.setBackgroundResource(R.drawable.box);
        }

        holder.duration.setVisibility(item.isVideo ? View.VISIBLE : View.GONE);
        // The text is set even for pictures, where the label is hidden and videoDuration is 0.
        holder.duration.setText(MyVideoPlayer.formatTime(item.videoDuration));
        // Example: in mode 2 an unticked video is dimmed to 0.4 while an unticked picture stays
        // opaque. In mode 1 every item except the ticked ones is dimmed.
        boolean pickable = selectMode == 0 || item.selected || (selectMode == 2 && !item.isVideo);
        holder.thumb.setAlpha(pickable ? 1f : 0.4f);
        // With a video picked, only that video can be unticked.
        holder.checkBox.setVisibility(selectMode == 1 && !item.selected ? View.INVISIBLE : View.VISIBLE);

        // A new listener on each bind captures the current position, so a recycled cell reports
        // the item it now shows.
        holder.checkBox.setOnClickListener(new CheckBoxClickListener(position,
                holder.checkBox));
        return convertView;
    }

    class ViewHolder {
        ImageView thumb;
        ImageView checkBox;
        TextView duration;
    }


    class CheckBoxClickListener implements View.OnClickListener {
        private int position;
        private ImageView checkView;

        public CheckBoxClickListener(int position, ImageView checkView) {
            this.position = position;
            this.checkView = checkView;
        }

        @Override
        public void onClick(View v) {
            // If both listeners were set only clickListener would run, but each constructor sets
            // just one of them.
            if (null != items && null != clickListener) {
                clickListener.onCheck(v, position, checkView);
            } else if (null != items && null != selectListener) {
                selectListener.onItemClick(position, checkView);
            }
        }
    }

}

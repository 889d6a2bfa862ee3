/*
 * Adapts a list of picked image paths into cells, adding one add-picture cell at the end while
 * there are fewer than imgMaxSize images. addData must supply the list before the adapter is
 * queried, because getCount and the type methods read it directly. Each image cell shows a delete
 * badge whose clicks go to the registered DeleteImgListener along with the cell's position.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.ImgCompressUtil;

import java.util.ArrayList;

public class AddImgAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> mResults;
    private int imgMaxSize;
    private int TYPE_ADD = 1;
    private int TYPE_IMG = 0;

    public AddImgAdapter(Context context, int imgMaxSize) {
        this.context = context;
        this.imgMaxSize=imgMaxSize;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up after notifyDataSetChanged.
     */
    public void addData(ArrayList<String> results) {
        this.mResults = results;
    }

    @Override
    public int getCount() {
        // While the list is below the limit there is one extra add cell. With a limit of 9, 3
        // paths give 4 cells and 9 paths give 9 cells.
        return mResults.size()<imgMaxSize?mResults.size()+1:mResults.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type=getItemViewType(position);
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_img_item, null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.img);
            holder.deleteImg = (ImageView)convertView.findViewById(R.id.delete_img);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        if(type==TYPE_ADD) {
            holder.imageView.setImageResource(R.drawable.write_post_add_pic);
            holder.deleteImg.setVisibility(View.GONE);
        }else if(type==TYPE_IMG){
            holder.deleteImg.setVisibility(View.VISIBLE);
            // The ImageView's layout height and width from add_img_item are passed as the target
            // size of the decoded bitmap, height first.
            int height=holder.imageView.getLayoutParams().height;
            int width=holder.imageView.getLayoutParams().width;
            holder.imageView.setImageBitmap(ImgCompressUtil.getSmallBitmap(mResults.get(position), height, width));
            holder.deleteImg.setImageResource(R.drawable.write_post_pic_delete);
            // A fresh listener is set on every bind so that the captured position matches the item
            // now shown in a recycled cell. setDeleteImgListener must have been called before any
            // tap.
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteImgListener.deleteImg(v, position);
                }
            });
        }
        return convertView;
    }
    @Override
    public int getItemViewType(int position) {
        // Under the limit, only the index equal to the list size is the add cell. With 2 paths and
        // a limit of 9, positions 0 and 1 are TYPE_IMG and position 2 is TYPE_ADD. An empty list
        // gives TYPE_ADD, and a full list gives TYPE_IMG everywhere.
        return mResults.size()==0?TYPE_ADD:(mResults.size()<imgMaxSize?(position==mResults.size()?TYPE_ADD:TYPE_IMG):TYPE_IMG);
    }

    @Override
    public int getViewTypeCount() {
        // When the list is empty or full only one kind of cell appears, so one type is reported;
        // otherwise two are reported.
        return mResults.size()==0||mResults.size()>=imgMaxSize?1:2;
    }

    class  ViewHolder{
        ImageView imageView;
        ImageView deleteImg;
    }

    public interface DeleteImgListener {
        public void deleteImg(View view,int position);
    }

    private DeleteImgListener deleteImgListener;

    public void setDeleteImgListener(DeleteImgListener listener){
        this.deleteImgListener = listener;
    }
}

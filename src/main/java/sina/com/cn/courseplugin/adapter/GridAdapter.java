package sina.com.cn.courseplugin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.Lcs_MyCoursePkg;

/**
 * 网格适配器
 */
public class GridAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Lcs_MyCoursePkg.CoursePkgItem> items;
    private Lcs_MyCoursePkg.CoursePkgItem currentItem;
    /**
     * Adapter for the course package grid. Each cell shows a title and an icon chosen by the item
     * type.
     */
    public GridAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and the current rows stay. The first non-null list is kept by
     * reference. Later calls clear that same list and copy into it, so the caller's first list
     * changes too. Passing that list itself again keeps it as it is.
     */
    public void updateItems(List<Lcs_MyCoursePkg.CoursePkgItem> grid_items) {
        if( grid_items!= null){
            if(this.items != null && this.items != grid_items){
                this.items.clear();
                this.items.addAll(grid_items);
            }else{
                this.items = grid_items;
            }
            notifyDataSetChanged();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindGridItem((GridViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Zero both before the first update and for an empty list.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    public  GridViewHolder createGridViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.lcs_grid_item, parent, false);

        return  new GridViewHolder(view);
    }
    public  void bindGridItem(GridViewHolder holder, int position){
        holder.itemView.setTag(position);
        currentItem = items.get(position);
        holder.grid_title.setText(currentItem.getTitle());
        // Type picks the icon: 1 live, 2 or 3 book, 4 video, 6 or 7 study. Any other value clears
        // the icon, so a reused cell does not keep the one it showed before.
        String type = currentItem.getType();

        if(type.equals("1")){
            holder.icon_image.setImageResource(R.drawable.icon_live);
        } else if(type.equals("2") || type.equals("3")){
            holder.icon_image.setImageResource(R.drawable.icon_book);
        } else if(type.equals("4")){
            holder.icon_image.setImageResource(R.drawable.icon_video);
        } else if(type.equals("6") || type.equals("7")){
            holder.icon_image.setImageResource(R.drawable.icon_study);
        } else {
            holder.icon_image.setImageDrawable(null);
        }
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        private TextView grid_title;
        private ImageView icon_image;

        public GridViewHolder(View view) {
            super(view);
            grid_title = (TextView)view.findViewById(R.id.grid_title);
            icon_image = (ImageView)view.findViewById(R.id.icon_image);
        }
    }

}

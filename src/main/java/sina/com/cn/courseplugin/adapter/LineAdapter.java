/*
 * Lists the items of a course package and gives each row a label and a tap action that depend on
 * its type. updateItems copies new items into the list kept from the first update, and
 * bindLineItem reads that list for each row. A row with an end time counts as usable: it shows a
 * "valid until" date, and its type selects the label, the icon and where a tap goes. A row without
 * an end time shows "暂无权限", a level badge chosen by ver, and opens an ad page built from lcsId.
 * Most tap targets are activities named under the host package through RePlugin; type 2 opens the
 * plugin's own PlayerCourseActivity.
 */
package sina.com.cn.courseplugin.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;
import com.pelrezo.framework.util.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.Lcs_MyCoursePkg;
import sina.com.cn.courseplugin.tools.ClickEvents;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.tools.SensorStatisticsHelper;
import sina.com.cn.courseplugin.ui.activity.PlayerCourseActivity;

/**
 * 直线列表适配器
 */
public class LineAdapter extends RecyclerView.Adapter {

    /**
     * After the first update this is the same list object the caller passed; later updates clear
     * it and refill it in place.
     */
    private List<Lcs_MyCoursePkg.CoursePkgItem> items;
    private Context context ;
    private Lcs_MyCoursePkg.CoursePkgItem currentItem;
    /**
     * Used twice: as the lcs_id field in the type 2 click report, and as the puid query value of
     * the no-access ad page.
     */
    private String lcsId;
    public LineAdapter( Context context ,String lcsId) {
        this.context = context;
        this.lcsId = lcsId;
    }

    /**
     * A null list is ignored. The first non-null list is kept by reference and later updates clear
     * it and copy into it; the kept list itself is kept as it is.
     */
    public void updateItems(List<Lcs_MyCoursePkg.CoursePkgItem> line_items) {
        if(line_items != null){
            if(this.items != null && this.items != line_items){
                this.items.clear();
                this.items.addAll(line_items);
            }else{
                this.items = line_items;
            }

            // Every row is redrawn, because no per-item change is worked out.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLineViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int viewPosition) {

        bindLineItem((LineViewHolder) holder, viewPosition);
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    public LineViewHolder createLineViewHolder(ViewGroup parent, int viewType){

        View view = LayoutInflater.from(context).inflate(R.layout.lcs_line_item, parent, false);

        return new LineViewHolder(view);
    }

    /**
     * position is final because the click listeners capture it. At click time they read items at
     * that index, so they see whatever the list holds there then.
     */
    public void bindLineItem(LineViewHolder holder, final int position){
        holder.itemView.setTag(position);
        currentItem = items.get(position);
        // A null element binds nothing, not even the divider, so the reused holder keeps its
        // previous contents.
        if(currentItem != null){
            holder.tv_title.setText(items.get(position).getTitle());

            // A non-null end time chooses the usable-row branch; null goes to the no-access
            // branch, which shows a level badge instead of an action.
            String end_time = items.get(position).getEnd_time();
            if(end_time != null){
                holder.tv_time.setText("有效期至"+ TimeUtils.formatDate(currentItem.getEnd_time()));
                // Holders are reused, so the action views and the click start from none. Type 5,
                // unknown types and type 1 without ext keep that: no action shown, no click.
                holder.iv_live_icon.setVisibility(View.GONE);
                holder.tv_go_look.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
                String type = items.get(position).getType();
                // Type 1: ext status "1" shows the live icon, and any other status shows "点击进入".
                // In both cases a tap opens the live address with the extra query parameters.
                if("1".equals(type)){
                    if(currentItem.getExt() != null){
                        if(currentItem.getExt().getStatus().equals("1")){
                            holder.iv_live_icon.setVisibility(View.VISIBLE);
                            holder.tv_go_look.setVisibility(View.GONE);
                        }else{
                            holder.iv_live_icon.setVisibility(View.GONE);
                            holder.tv_go_look.setVisibility(View.VISIBLE);
                            holder.tv_go_look.setText("点击进入");
                        }
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String liveAddr = items.get(position).getExt().getLive_addr();
                                // Splits at the first '?' only. Example: "a/b?x=1" gives
                                // "a/b?platform=lcs&phone=P&x=1", where P is the stored phone, and
                                // "a/b" gives "a/b?platform=lcs&phone=P".
                                String[] split = liveAddr.split("[?]", 2);
                                String url = split[0]+ "?platform=lcs&phone=" + RemoteServiceManager.getInstance().getPhone() + (split.length > 1 ? "&" + split[1] : "");
                                Intent intent = new Intent();
                                // The activity is named under the host package taken from
                                // RePlugin's host context, so the target is resolved in the host
                                // app and not in this plugin.
                                intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LinkDetailActivity"));
                                intent.putExtra("isShowShare", false);
                                intent.putExtra("isClose", false);
                                intent.putExtra("base_url", url);
                                (context).startActivity(intent);
                            }
                        });
                    }
                } else if("2".equals(type)){
                    // Type 2: the label is the formatted last update time followed by "更新", or
                    // "点击进入" when there is no update time.
                    holder.tv_go_look.setVisibility(View.VISIBLE);
                    holder.iv_live_icon.setVisibility(View.GONE);
                    String last_utime  = currentItem.getLast_utime();
                    if(last_utime != null){
                        String time = com.pelrezo.framework.util.TimeUtils.formatUpdateTime(currentItem.getLast_utime());
                        holder.tv_go_look.setText(time +"更新");
                    }else{
                        holder.tv_go_look.setText("点击进入");
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Before opening the player, the click is reported with the package's
                            // lcsId and the row title.
                            Map<String, Object> map = new HashMap<>();
                            map.put("lcs_id",lcsId);
                            map.put("title",items.get(position).getTitle());
                            SensorStatisticsHelper.reportEvent(ClickEvents.clickCourseItem,map);
                            Intent intent = new Intent();
                            intent.putExtra("course_id", items.get(position).getId());
                            // The "type" extra carries the item's bz value, not its type.
                            intent.putExtra("type", items.get(position).getBz());
                            intent.setClass(context, PlayerCourseActivity.class);
                            context.startActivity(intent);
                        }
                    });
                } else if("3".equals(type)){
                    // Type 3 uses the same label rule as type 2. A tap passes the item id as the
                    // serializable "point_data" extra to a package detail activity in the host.
                    holder.tv_go_look.setVisibility(View.VISIBLE);
                    holder.iv_live_icon.setVisibility(View.GONE);
                    String last_utime = currentItem.getLast_utime();
                    if(last_utime != null){
                        String time = com.pelrezo.framework.util.TimeUtils.formatUpdateTime(currentItem.getLast_utime());
                        holder.tv_go_look.setText(time+ "更新");
                    }else{
                        holder.tv_go_look.setText("点击进入");
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("point_data", items.get(position).getId());
                            intent.putExtras(bundle);
                            intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.PkgDetailActivity"));
                            context.startActivity(intent);
                        }
                    });

                } else if("4".equals(type)){
                    // Type 4 sets the label by ext status, as type 1 does, but without ext it
                    // still shows "点击进入". Unlike type 1, the tap action is set whether or not ext
                    // is present.
                    if(currentItem.getExt() != null){

                        if(currentItem.getExt().getStatus().equals("1")){

                            holder.iv_live_icon.setVisibility(View.VISIBLE);
                            holder.tv_go_look.setVisibility(View.GONE);
                        }else{
                            holder.tv_go_look.setVisibility(View.VISIBLE);
                            holder.tv_go_look.setText("点击进入");
                            holder.iv_live_icon.setVisibility(View.GONE);
                        }
                    }else{
                        holder.tv_go_look.setVisibility(View.VISIBLE);
                        holder.iv_live_icon.setVisibility(View.GONE);
                        holder.tv_go_look.setText("点击进入");
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent();
                            // The item id goes to the host's circle screen as "param_circle_id".
                            intent.putExtra("param_circle_id",
                                    items.get(position).getId());
                            intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishicircle.sections.circledetail.CircleActivity"));
                            context.startActivity(intent);
                        }
                    });

                } else if("5".equals(type)){


                } else if("6".equals(type)){
                    // Type 6 always shows the "查看使用说明" label, and a tap opens a fixed instructions
                    // page in the host's link-detail activity.
                    holder.tv_go_look.setVisibility(View.VISIBLE);
                    holder.iv_live_icon.setVisibility(View.GONE);
                    holder.tv_go_look.setText("查看使用说明");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LinkDetailActivity"));
                            intent.putExtra("isShowShare", false);
                            intent.putExtra("isClose", false);
                            intent.putExtra("base_url", "http://course.example/html5/h5_v3/instruction.html");
                            (context).startActivity(intent);
                        }
                    });
                } else if("7".equals(type)){

                    // Type 7 uses the item's bz value as the page address.
                    holder.tv_go_look.setVisibility(View.VISIBLE);
                    holder.iv_live_icon.setVisibility(View.GONE);
                    holder.tv_go_look.setText("点击进入");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Any exception while building the intent or starting the activity is
                            // printed and swallowed, so a failed tap leaves the screen as it is.
                            try {
                                String base_url = items.get(position).getBz();
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LinkDetailActivity"));
                                intent.putExtra("isShowShare", false);
                                intent.putExtra("isClose", false);
                                intent.putExtra("base_url", base_url );
                                (context).startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }else{
                // No-access branch: the live-icon view is reused as a level badge chosen by ver
                // from "1" to "4". Any other ver sets no image, so the view keeps the one it had.
                holder.tv_time.setText("暂无权限");
                String level = currentItem.getVer();
                // This branch skips the reset done in the usable branch, so it sets both views'
                // visibility itself.
                holder.iv_live_icon.setVisibility(View.VISIBLE);
                holder.tv_go_look.setVisibility(View.GONE);
                if ("1".equals(level)) {
                    holder.iv_live_icon.setImageResource(R.drawable.icon_normal);
                } else if ("2".equals(level)) {
                    holder.iv_live_icon.setImageResource(R.drawable.icon_jingying);
                } else if ("3".equals(level)) {
                    holder.iv_live_icon.setImageResource(R.drawable.icon_zhizun);
                } else if ("4".equals(level)) {
                    holder.iv_live_icon.setImageResource(R.drawable.icon_dranger);
                }

                // Every no-access row gets the same tap action, whatever its type.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String mBaseURL = "http://course.example/wap/weixinPlannerAd?puid="+lcsId;
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity" +
                                ".LinkDetailActivity"));
                        intent.putExtra("isShowShare", false);
                        intent.putExtra("isClose", false);
                        intent.putExtra("base_url", mBaseURL);
                        (context).startActivity(intent);
                    }
                });

            }

            // The last row hides its divider. Both cases are set because a reused holder may have
            // hidden it before.
            if (position == items.size() - 1) {
                holder.bottom_line.setVisibility(View.GONE);
            }else {
                holder.bottom_line.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Looks up the row's child views once per holder; bottom_line is kept as a plain View because
     * only its visibility changes.
     */
    class LineViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_go_look;
        private ImageView iv_live_icon;
        private View bottom_line;
        public LineViewHolder(View view) {
            super(view);
            tv_title = (TextView)view.findViewById(R.id.tv_title);
            tv_time = (TextView)view.findViewById(R.id.tv_time);
            tv_go_look = (TextView)view.findViewById(R.id.tv_go_look);
            iv_live_icon = (ImageView)view.findViewById(R.id.iv_live_icon);
            bottom_line = view.findViewById(R.id.bottom_line);
        }

    }

}

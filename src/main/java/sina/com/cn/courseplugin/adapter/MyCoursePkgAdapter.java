/*
 * Shows one row per Lcs_MyCoursePkg: a banner image whose click handling comes from the host app
 * by reflection, then a block chosen by purchase state. A package whose is_buy is "0" gets a
 * two-column grid of its courses plus login and purchase links. Any other package gets a vertical
 * course list under its title. setPkgs replaces the contents and redraws. Each bind creates a
 * fresh nested adapter and non-scrolling layout manager for that row. Clicks report an event
 * carrying the package's p_uid and open host activities by component name through RePlugin's host
 * context.
 */
package sina.com.cn.courseplugin.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;
import com.sina.licaishi.commonuilib.imageloader.LcsImageLoader;
import com.pelrezo.framework.util.JsonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.model.Lcs_MyCoursePkg;
import sina.com.cn.courseplugin.tools.ClickEvents;
import sina.com.cn.courseplugin.tools.LoginChecker;
import sina.com.cn.courseplugin.tools.RemoteServiceManager;
import sina.com.cn.courseplugin.tools.SensorStatisticsHelper;
import sina.com.cn.courseplugin.ui.activity.CourseMainActivityNew;
import sina.com.cn.courseplugin.ui.baseCommon.NoScrollGradLayoutManger;
import sina.com.cn.courseplugin.ui.baseCommon.NoScrollLinerLayoutManager;

/**
 *
 *  我的课程的 二维数组的 adapter控制类
 *
 *
 */
public class MyCoursePkgAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list, so getItemCount returns 0 before the first setPkgs call.
     */
    private List<Lcs_MyCoursePkg> pkgs = new ArrayList<>();

    /**
     * Overwritten on every bind, so it reflects only the row being bound at that moment; click
     * listeners read the package from pkgs by position instead.
     */
    private Lcs_MyCoursePkg currentPkg;

    /**
     * Each field points to the nested adapter from the most recent bind of its kind; earlier rows
     * keep their own instances.
     */
    private LineAdapter vipAdapter;
    private GridAdapter buyAdapter;
    private Context context;

    public MyCoursePkgAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the elements are copied into
     * this adapter's own list, so passing 3 packages after 5 leaves 3 rows, and later edits to the
     * caller's list do not show here.
     */
    public void setPkgs(List<Lcs_MyCoursePkg> pkgs){
        if(pkgs!=null ){
            if(this.pkgs!=null){
                this.pkgs.clear();
                this.pkgs.addAll(pkgs);
            }else{
                this.pkgs = pkgs;
            }

            notifyDataSetChanged();

        }
    }
    public PkgViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lcs_course_newitem,parent,false);
        return new PkgViewHolder(view);
    }

    public void bindViewHolder(PkgViewHolder holder, final int position) {
        // Tags the row view with its adapter position.
        holder.itemView.setTag(position);
        currentPkg = pkgs.get(position);

        if(currentPkg!=null){
            // The banner loads only when the package has a cfg. The same cfg is serialized to JSON
            // and passed as the string argument of the host's banner helper.
            if ( currentPkg.getCfg() != null) {
                LcsImageLoader.loadImage(holder.top_banner_img, currentPkg.getCfg().getImg(), true);

                String bannerUrl =  JsonUtils.toJson(currentPkg.getCfg());
                bindBannerClick(context,holder.top_banner_img, bannerUrl);

            }

            // Only the exact string "0" selects the purchase layout; any other value, including
            // null, selects the course-list layout.
            if("0".equals(currentPkg.getIs_buy())){
                holder.root_layout_buy.setVisibility(View.VISIBLE);
                holder.root_layout_vip.setVisibility(View.GONE);

                // A two-column grid with scrolling and nested scrolling turned off lays out all
                // courses inside the row and leaves scrolling to the outer list.
                NoScrollGradLayoutManger gridLayoutManager = new NoScrollGradLayoutManger(context,2);
                gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                gridLayoutManager.setScrollEnabled(false);
                holder.recycle_buy.setLayoutManager(gridLayoutManager);
                buyAdapter = new GridAdapter(context);
                holder.recycle_buy.setAdapter(buyAdapter);
                buyAdapter.updateItems(currentPkg.getCourse());
                holder.recycle_buy.setHasFixedSize(true);
                holder.recycle_buy.setNestedScrollingEnabled(false);

                if(!LoginChecker.isLoginError(-1001)){
                    holder.tv_login_buy.setVisibility(View.GONE);

                }else{
                    holder.tv_login_buy.setVisibility(View.VISIBLE);
                }

                // Reports the login click with the package's p_uid, logs out through the remote
                // service, then starts the host login activity for result with request code 10011.
                // The cast requires context to be a CourseMainActivityNew.
                holder.tv_login_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map map = new HashMap<String,Object>();
                        map.put("lcs_id" , pkgs.get(position).getP_uid());
                        SensorStatisticsHelper.reportEvent(ClickEvents.clickCourseLogin,map);
                        RemoteServiceManager.getInstance().logout();
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(
                                RePlugin.getHostContext().getPackageName(), "com.sina.licaishi.ui.activity.LoginActivity"));
                        ((CourseMainActivityNew)context).startActivityForResult(intent,10011);
                    }
                });

                // Reports the detail click, then opens the host link-detail activity on a page
                // built from the package's p_uid, with sharing and closing turned off.
                holder.tv_goto_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map map = new HashMap<String,Object>();
                        map.put("lcs_id" , pkgs.get(position).getP_uid());
                        SensorStatisticsHelper.reportEvent(ClickEvents.clickCourseXq,map);

                        String url = "http://advisor.example/wap/weixinPlannerAd?puid="+pkgs.get(position).getP_uid();
                        Intent pIntent = new Intent();
                        pIntent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(),
                                "com.sina.licaishi.ui.activity.LinkDetailActivity"));
                        pIntent.putExtra("isShowShare", false);
                        pIntent.putExtra("isClose", false);
                        pIntent.putExtra("base_url", url);
                        context.startActivity(pIntent);

                    }
                });
            }else{
                holder.root_layout_vip.setVisibility(View.VISIBLE);
                holder.root_layout_buy.setVisibility(View.GONE);
                // The course-list branch uses a single-column, non-scrolling list. Its LineAdapter
                // receives the package's p_uid as well as the courses.
                NoScrollLinerLayoutManager linearLayoutManager = new NoScrollLinerLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                linearLayoutManager.setScrollEnabled(false);
                holder.recycle_vip.setLayoutManager(linearLayoutManager);

                vipAdapter = new LineAdapter(context,pkgs.get(position).getP_uid());
                holder.recycle_vip.setAdapter(vipAdapter);
                vipAdapter.updateItems(currentPkg.getCourse());
                holder.recycle_vip.setHasFixedSize(true);
                holder.recycle_vip.setNestedScrollingEnabled(false);

                holder.course_title_vip.setText(currentPkg.getTitle());

                holder.tv_goto_buy_vip.setVisibility(View.GONE);

                // Opens the same detail page as the purchase branch's button, but reports no
                // event.
                holder.tv_goto_buy_vip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "http://advisor.example/wap/weixinPlannerAd?puid="+pkgs.get(position).getP_uid();

                        Intent pIntent = new Intent();
                        pIntent.setComponent(new ComponentName(RePlugin.getHostContext().getPackageName(),
                                "com.sina.licaishi.ui.activity.LinkDetailActivity"));
                        pIntent.putExtra("isShowShare", false);
                        pIntent.putExtra("isClose", false);
                        pIntent.putExtra("base_url", url);
                        context.startActivity(pIntent);

                    }
                });
            }
        }

    }

    // 通过宿主的类加载器反射调用宿主的 banner 点击监听
    private void bindBannerClick(Context context,View imageView, String url) {
        // Loads the helper class through the host class loader, finds
        // getBannerClickListener(Context, View, String), creates an instance with its no-argument
        // constructor and calls the method with the banner view and the JSON string. Any
        // reflective failure or NullPointerException is printed, and binding continues.
        try {
            Class cls = RePlugin.getHostClassLoader().loadClass("com.sina.licaishi.ui.view.listener.BannerClickListenerUtils");
            Method m1 = cls.getMethod("getBannerClickListener",Context.class,View.class,String.class);
            Object o = cls.newInstance();
            m1.invoke(o,context,imageView,url);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up both layout variants once; bindViewHolder shows one variant and hides the other.
     */
    class PkgViewHolder extends RecyclerView.ViewHolder {
        private ImageView top_banner_img;
        private LinearLayout root_layout_buy;
        private RecyclerView recycle_buy;
        private TextView tv_goto_buy;
        private TextView tv_login_buy;
        private LinearLayout root_layout_vip;
        private TextView course_title_vip;
        private TextView tv_goto_buy_vip;
        private RecyclerView recycle_vip;

        public PkgViewHolder(View view) {
            super(view);
            top_banner_img = (ImageView) view.findViewById(R.id.top_banner_img);
            root_layout_buy = (LinearLayout) view.findViewById(R.id.root_layout_buy);
            recycle_buy = (RecyclerView) view.findViewById(R.id.recycle_buy);
            tv_goto_buy = (TextView) view.findViewById(R.id.tv_goto_buy);

            tv_login_buy = (TextView) view.findViewById(R.id.tv_login_buy);

            root_layout_vip = (LinearLayout) view.findViewById(R.id.root_layout_vip);
            course_title_vip = (TextView) view.findViewById(R.id.course_title_vip);
            tv_goto_buy_vip = (TextView) view.findViewById(R.id.tv_goto_buy_vip);
            recycle_vip = (RecyclerView) view.findViewById(R.id.recycle_vip);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bridges the framework callback to the typed bind method; every holder here comes from
        // createHolder.
        bindViewHolder((PkgViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {
        // A null or empty package list yields zero rows.
        return (pkgs!=null && pkgs.size()>0)?pkgs.size():0;
    }
}

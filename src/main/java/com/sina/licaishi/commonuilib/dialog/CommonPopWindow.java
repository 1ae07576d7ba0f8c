/*
 * Shows a full-width bottom popup that lists CommonPopItem entries and reports the one the user
 * taps. The constructor copies the given items and stores the starting selected id and the
 * listener. init inflates the list and wires in the adapter, and the constructor then sets up the
 * window. A tap records the item, moves the highlight to its id, refreshes the list and dismisses,
 * and dismiss then hands the recorded item to the listener. The selected id in select is shared by
 * the click handler and the adapter, which uses it to colour the matching row.
 */
package com.sina.licaishi.commonuilib.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.licaishi.commonuilib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CommonPopWindow extends PopupWindow{

    /**
     * Root view built by init; the constructor sets it as content, so init must run before
     * setContentView.
     */
    private View popview;
    private ListView listView;
    /**
     * Holds the popup's own copy of the caller's items; the adapter reads it on every call, so
     * filling it after init still shows all items.
     */
    private List<CommonPopItem> mData = new ArrayList<>();

    /**
     * startType is compared with CommonPopItem.id, not with a list position; a null data list
     * leaves the popup empty.
     */
    public CommonPopWindow(Activity context,List<CommonPopItem> data,int startType, OnPopItemClickListener onItemClickListener ){
        super(context);
        init(context);
        if(data!=null)
            mData.addAll(data);
        this.select = startType;
        this.onItemClickListener = onItemClickListener;
        setContentView(popview);

        setAnimationStyle(R.style.Common_AnimBottom);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A focusable popup receives key events, so the back key dismisses it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffff));
    }
    /**
     * Id of the highlighted item; it starts as startType and changes on each tap on a non-null
     * item.
     */
    private int select;

    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popview = inflater.inflate(R.layout.common_pop_layout, null);
        listView = popview.findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Kept in a field rather than passed on directly, because the listener is called
                // from dismiss.
                itemAtPosition = (CommonPopItem) adapterView.getItemAtPosition(i);
                if(itemAtPosition!=null)
                    select = itemAtPosition.id;
                // Redraws the rows so the new id turns red; if the tapped item was null, select
                // keeps its old value.
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
    }



    @Override
    public void dismiss() {
        // The window is already closed when the listener runs.
        super.dismiss();
        // Outside touches and the back key also end here with itemAtPosition null, so the listener
        // only hears about taps.
        if(onItemClickListener!=null && itemAtPosition!=null){
            onItemClickListener.onItemClick(itemAtPosition);
        }
        // Cleared so that a later dismiss without a tap does not report the same item again.
        itemAtPosition = null;
    }

    /**
     * Item tapped but not yet reported; set by the click handler and consumed by dismiss.
     */
    private CommonPopItem  itemAtPosition;
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CommonPopItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the item's hash code; a null entry gives 0.
            return Objects.hashCode(mData.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is not used.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_pop_item, null);
            TextView textView =  view.findViewById(R.id.title);
            CommonPopItem item = mData.get(position);
            if(item!=null){
                textView.setText(item.title);
                // The row whose id matches select is drawn red and the others grey; a null item
                // gets neither text nor colour.
                if(item.id == select){
                    textView.setTextColor(Color.parseColor("#ff484a"));
                }else{
                    textView.setTextColor(Color.parseColor("#808080"));
                }
            }
            return view;
        }
    }

    private OnPopItemClickListener onItemClickListener;
    private  MyAdapter adapter;

    /**
     * 关闭
     */
    public interface OnPopItemClickListener {
        void onItemClick(CommonPopItem item);
    }

    public static class CommonPopItem {
        /**
         * 唯一标记
         */
        public int id;
        /**
         * 显示在界面上的内容
         */
        public String title;

        public CommonPopItem(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

}

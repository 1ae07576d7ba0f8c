/*
 * Generic row store that a HeaderFooterAdapter reads through ItemDataSource: it keeps items,
 * reports their count, looks them up by position and gives one view type, while subclasses create
 * and bind view holders. setData replaces and addData appends, and each then notifies the wrapping
 * adapter, which must first be set through setWrapperAdapter.
 */
package sina.com.cn.courseplugin.ui.baseCommon;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T> implements ItemDataSource {
    public List<T> items = new ArrayList<>();
    public Context context;
    public HeaderFooterAdapter wrapperAdapter;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for every row keeps clear of the wrapper's reserved header and footer types.
        return 0;
    }


    public void setWrapperAdapter(HeaderFooterAdapter wrapperAdapter) {
        this.wrapperAdapter = wrapperAdapter;
    }

    /**
     * A null collection changes nothing and sends no notify; an empty one clears the list and
     * still notifies.
     */
    public void setData(final Collection<? extends T> elements) {
        if (elements != null) {
            this.items.clear();
            this.items.addAll(elements);

            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public void addData(final Collection<? extends T> elements) {
        if (elements != null) {
            this.items.addAll(elements);

            wrapperAdapter.notifyDataSetChanged();
        }
    }

}

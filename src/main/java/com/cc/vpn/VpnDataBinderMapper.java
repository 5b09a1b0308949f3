/*
 * Data-binding mapper with no layouts of its own, because both lookup tables are empty. As a
 * result getDataBinder returns null for every layout id and getLayoutId returns 0 for every tag.
 * Real bindings are left to the library mapper returned by collectDependencies, and the only BR
 * name entry maps id 0 to "_all".
 */
package com.cc.vpn;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VpnDataBinderMapper extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for absent keys, so with this table empty the tag checks below
     * do not throw.
     */
    private static final SparseIntArray internalLayoutIdLookup = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<DataBinderMapper>(1);
        // Chains to the base-adapters mapper from the data binding library so that its bindings
        // are still found.
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (internalLayoutIdLookup.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only the first view's tag is checked, and a null or empty array skips the check
        // entirely.
        if (views != null && views.length != 0 && internalLayoutIdLookup.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer num;
        // A null tag or an unknown tag gives 0.
        if (tag == null || (num = LayoutIdLookup.layoutIds.get(tag)) == null) {
            return 0;
        }
        return num.intValue();
    }

    @Override
    public String convertBrIdToString(int id) {
        // SparseArray.get returns null for any id other than 0.
        return BrIdToString.brIds.get(id);
    }

    private static class LayoutIdLookup {
        static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }

    private static class BrIdToString {
        static final SparseArray<String> brIds = new SparseArray<String>(1);

        static {
            brIds.put(0, "_all");
        }
    }
}

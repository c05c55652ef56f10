/*
 * Data-binding mapper for this module's four layouts. A static table gives each layout resource an
 * internal id from 1 to 4. getDataBinder turns a layout id and root view into the generated
 * binding, after checking that the view's tag names the same layout. getLayoutId maps tags back to
 * layout resources. collectDependencies hands the base-adapters mapper to the framework for
 * anything not handled here.
 */
package com.landeto.gdm.smartline;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.AccountVerificationBinding;
import app.binding.CarouselFragmentBindingImpl;
import app.binding.ItemSummaryBindingImpl;
import app.binding.VerificationCodeFragmentBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for a missing key, so 0 means "not one of this module's
     * layouts".
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(4);

    static {
        // Pre-increment numbers the layouts 1 to 4 in put order, and the id branches in
        // getDataBinder rely on that order.
        int id = 0;
        layoutIds.put(R.layout.activity_carousel, ++id);
        layoutIds.put(R.layout.fragment_carousel_detail, ++id);
        layoutIds.put(R.layout.verification_code_fragment, ++id);
        layoutIds.put(R.layout.verification_method_fragment, ++id);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Lets the framework also consult the library's base-adapters mapper.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, R.layout.fragment_carousel_detail gives id 2. A root tag of
        // "layout/fragment_carousel_detail_0" then builds an ItemSummaryBindingImpl, and any other
        // non-null tag throws IllegalArgumentException.
        int id = layoutIds.get(layoutId);
        if (id > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (id == 1) {
                if ("layout/activity_carousel_0".equals(tag)) {
                    return new CarouselFragmentBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_carousel is invalid. Received: " + tag);
            }
            if (id == 2) {
                if ("layout/fragment_carousel_detail_0".equals(tag)) {
                    return new ItemSummaryBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_carousel_detail is invalid. Received: " + tag);
            }
            if (id == 3) {
                if ("layout/verification_code_fragment_0".equals(tag)) {
                    return new VerificationCodeFragmentBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for verification_code_fragment is invalid. Received: " + tag);
            }
            if (id == 4) {
                if ("layout/verification_method_fragment_0".equals(tag)) {
                    return new AccountVerificationBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for verification_method_fragment is invalid. Received: " + tag);
            }
        }
        // Reached only for layouts missing from the table.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Returns null in every case; for a known layout it only checks that the first view has a
        // tag, and throws if it does not.
        if (views == null || views.length == 0) {
            return null;
        }
        int id = layoutIds.get(layoutId);
        if (id > 0) {
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }

        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        // A switch on a null String throws NullPointerException, so null is mapped to the empty
        // string and returns 0 like any unknown tag.
        switch (tag == null ? "" : tag) {
            case "layout/activity_carousel_0": return R.layout.activity_carousel;
            case "layout/fragment_carousel_detail_0": return R.layout.fragment_carousel_detail;
            case "layout/verification_code_fragment_0": return R.layout.verification_code_fragment;
            case "layout/verification_method_fragment_0": return R.layout.verification_method_fragment;
            default: return 0;
        }
    }

    /** Binding variable ids as the binding classes notify them: 1 carouselData, 2 pageData. */
    @Override
    public String convertBrIdToString(int localId) {
        switch (localId) {
            // Id 0 is the "_all" id, and unknown ids give null.
            case 0: return "_all";
            case 1: return "carouselData";
            case 2: return "pageData";
            default: return null;
        }
    }
}

/*
 * Shows one page of the tour: the page number is kept in the fragment's arguments, and the view,
 * built with data binding, gets its image, header and body from the CarouselPageInfo made for that
 * number.
 */
package app.ui.carousel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.ItemSummaryBinding;

import com.landeto.gdm.smartline.R;

/**
 * One page of the tour: the page's image, header and body from {@link CarouselPageInfo}.
 */
public class CarouselPageFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    /**
     * Keeps the position in the arguments, so the framework restores the same page when it
     * recreates the fragment.
     */
    public static CarouselPageFragment newInstance(int position) {
        CarouselPageFragment fragment = new CarouselPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ItemSummaryBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_carousel_detail, container, false);
        // requireArguments throws for a fragment made without newInstance; a missing position
        // would otherwise read as 0.
        binding.setPageData(new CarouselPageInfo(requireArguments().getInt(ARG_PAGE)));
        return binding.getRoot();
    }
}

package solrifen.NavBarFragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import solrifen.Fragments.ClubsNav.ClubsChannelsFragment;
import solrifen.Fragments.ClubsNav.ClubsPostsFragment;
import solrifen.Fragments.ClubsNav.ClubsSignalsFragment;
import solrifen.Utilites.CcOptions;
import solrifen.Utilites.CustomTypefaceSpan;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

/**
 * Clubs tab screen: a pager with the channels, posts and signals pages under a toolbar whose
 * action icon (toolbarAction) belongs to the pages: the signals page shows it and opens its
 * filter with it, the others hide it. The pages look this view up in their onCreateView, which
 * runs when the pager is first laid out, after this view exists.
 */
public class ClubsNavFragment extends Fragment {
    View view;
    SmartTabLayout smartTabLayout;
    ViewPager viewPager;
    FragmentPagerItems pages;
    FragmentPagerItemAdapter adapter;
    Context context;
    MaterialToolbar materialToolBar;

    /**
     * Parallel to clubsFragments by index: entry i is the title of page i.
     */
    int[] clubsNames = {R.string.clubs_tab_channels, R.string.clubs_tab_posts, R.string.clubs_tab_signals};
    Class[] clubsFragments = {
        ClubsChannelsFragment.class,
        ClubsPostsFragment.class,
        ClubsSignalsFragment.class
    };

    public ClubsNavFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nav_clubs, container, false);
        context = getActivity();

        viewPager = view.findViewById(R.id.viewPager);
        smartTabLayout = view.findViewById(R.id.viewPagerTab);
        materialToolBar = view.findViewById(R.id.materialToolBar);

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        if (Theme.isCurrentThemeDark()) {
            materialToolBar.setBackgroundColor(Color.parseColor("#212d3b"));
            smartTabLayout.setBackgroundColor(Color.parseColor("#212d3b"));
            viewPager.setBackgroundColor(Color.parseColor("#1d2733"));
            smartTabLayout.setDefaultTabTextColor(new ColorStateList(states, new int[]{Color.parseColor("#cfa016"), Color.parseColor("#a3aab4")}));
            smartTabLayout.setSelectedIndicatorColors(Color.parseColor("#cfa016"));
        } else {
            materialToolBar.setBackgroundColor(Color.parseColor("#527da3"));
            smartTabLayout.setBackgroundColor(Color.parseColor("#527da3"));
            viewPager.setBackgroundColor(Color.parseColor("#ffffff"));
            smartTabLayout.setDefaultTabTextColor(new ColorStateList(states, new int[]{Color.parseColor("#ffffff"), Color.parseColor("#d5e8f7")}));
            smartTabLayout.setSelectedIndicatorColors(Color.parseColor("#ffffff"));
        }

        pages = new FragmentPagerItems(getContext());
        for (int i = 0; i < clubsFragments.length; i++) {
            String text = getString(clubsNames[i]);
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new CustomTypefaceSpan("", AndroidUtilities.getTypeface("fonts/rmedium.ttf")), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            pages.add(FragmentPagerItem.of(str, clubsFragments[i]));
        }

        // The pager adapter delivers setUserVisibleHint to the pages, which is how they show or
        // hide toolbarAction. All three pages stay alive.
        adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        smartTabLayout.setViewPager(viewPager);

        CcOptions.overrideFonts(context, view);

        return view;
    }
}

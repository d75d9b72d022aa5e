/*
 * Hosts a four-page tutorial in a ViewPager2 with a tab indicator, and reports RESULT_OK to the
 * caller when it is left through one of its buttons. The adapter's start button and the close and
 * skip buttons all lead to finishTutorial, while the back key is ignored. On each page change, the
 * activity looks up the holder of the last page (adapter position 3). It plays that holder's
 * start-button enter animation when the last page is selected and its reverse animation otherwise.
 * The skip button is hidden only on the last page.
 */
package com.lanledor.discoveryexpedition.activity.tutorial;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lanledor.discoveryexpedition.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import util.AppInitializer;

import databinding.TutorialBinding;

public class TutorialActivity extends AppCompatActivity implements View.OnClickListener
{

    private TutorialBinding binding;


    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppInitializer.getInstance().init(this);

        binding = TutorialBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // setPaintFlags replaces the existing flag set of each view with the underline flag alone;
        // it does not add to it.
        binding.skipButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        binding.closeButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        TutorialPagerAdapter adapter = new TutorialPagerAdapter(this);
        adapter.setOnItemClickListener(this::onStartClicked);

        binding.viewPager.setAdapter(adapter);

        // The tabs only mirror the pager position. configureTab makes each tab view non-clickable,
        // so pages change by swiping or through the buttons.
        TabLayoutMediator mediator = new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> configureTab(tab, position));
        mediator.attach();

        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);

                // The last page's holder is looked up through the pager's inner RecyclerView, its
                // first child. The holder is null when that page is not laid out, and then no
                // animation plays.
                TutorialPagerAdapter.PageViewHolder holder = (TutorialPagerAdapter.PageViewHolder) ((RecyclerView) binding.viewPager.getChildAt(0)).findViewHolderForAdapterPosition(3);

                if (position != 3)
                {
                    binding.skipButton.setVisibility(View.VISIBLE);

                    if (holder != null)
                    {
                        holder.playReverseAnimation();
                    }

                }
                else
                {
                    binding.skipButton.setVisibility(View.INVISIBLE);

                    if (holder != null)
                    {
                        holder.playEnterAnimation();
                    }
                }
            }
        });

        binding.closeButton.setOnClickListener(this);
        binding.dismissButton.setOnClickListener(this);
        binding.skipButton.setOnClickListener(this);
    }

    /**
     * Left empty and without calling super, so the system back action does not close the tutorial.
     */
    @Override
    public void onBackPressed()
    {
    }
    //endregion


    //region Click Handlers
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.closeButton:
            case R.id.skipButton:
            case R.id.startButton:
                finishTutorial();
                break;

            case R.id.dismissButton:
                // Hides the hint overlay without leaving the tutorial.
                binding.hintView.setVisibility(View.GONE);
                break;
        }
    }

    private void onStartClicked(View view)
    {
        finishTutorial();
    }

    private static void configureTab(TabLayout.Tab tab,
                                     int position)
    {
        tab.view.setClickable(false);
    }

    //endregion


    private void finishTutorial()
    {
        // RESULT_OK lets the launching activity tell that the tutorial was finished through one of
        // its buttons.
        setResult(RESULT_OK);
        finish();
    }
}

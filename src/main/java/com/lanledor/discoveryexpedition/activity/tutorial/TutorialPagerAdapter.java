/*
 * Supplies the four fixed tutorial pages to the ViewPager2 and drives the start-button animation
 * on the last page. Each position has its own view type, so a holder is only ever reused for the
 * same page, and bindPage sets that page's title, description and image. The adapter-level
 * pageAnimator is shared by all holders: playEnterAnimation stores the enter animator, and
 * playReverseAnimation acts only while one is stored. It replaces the stored animator with the
 * reverse one and then clears the field, so each enter is followed by at most one reverse.
 * Start-button clicks are forwarded to the listener the activity registers.
 */
package com.lanledor.discoveryexpedition.activity.tutorial;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanledor.discoveryexpedition.R;

import databinding.PageItemBinding;

public class TutorialPagerAdapter extends RecyclerView.Adapter<TutorialPagerAdapter.PageViewHolder>
{

    /**
     * Used by every holder for strings, drawables and animator inflation.
     */
    private Context context;
    /**
     * Null until an enter animation starts, and null again once a reverse has been started.
     */
    private Animator pageAnimator;
    private View.OnClickListener clickListener;


    //region Setters
    public void setOnItemClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
    //endregion


    public TutorialPagerAdapter(Context context)
    {
        this.context = context;
    }


    //region RecyclerView.Adapter
    @Override
    public int getItemViewType(int position)
    {
        // Returning the position as the view type keeps a recycled holder tied to the same page.
        return position;
    }

    @Override
    public int getItemCount()
    {
        // Fixed page count. Index 3, used as the last page here and in TutorialActivity, depends
        // on this value.
        return 4;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new PageViewHolder(PageItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position)
    {
        holder.bindPage(position);
    }
    //endregion

    public class PageViewHolder extends RecyclerView.ViewHolder
    {

        private PageItemBinding binding;


        //region Binder
        public PageViewHolder(PageItemBinding binding)
        {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bindPage(int position)
        {
            // The start button is hidden on every bind; only playEnterAnimation makes it visible.
            binding.startButton.setVisibility(View.GONE);

            switch (position)
            {
                case 0:
                    binding.titleText.setText(context.getString(R.string.tutorial_page0_title));
                    binding.descriptionText.setText(context.getString(R.string.tutorial_page0_desc));
                    binding.pageImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tuto_01));
                    break;

                case 1:
                    binding.titleText.setText(context.getString(R.string.tutorial_page1_title));
                    binding.descriptionText.setText(context.getString(R.string.tutorial_page1_desc));
                    binding.pageImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tuto_02));
                    break;

                case 2:
                    binding.titleText.setText(context.getString(R.string.tutorial_page2_title));
                    binding.descriptionText.setText(context.getString(R.string.tutorial_page2_desc));
                    binding.pageImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tuto_03));
                    break;

                case 3:
                    binding.titleText.setText(context.getString(R.string.tutorial_page3_title));
                    binding.descriptionText.setText(context.getString(R.string.tutorial_page3_desc));
                    binding.pageImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tuto_04));
                    break;
            }

            // Only the last page gets a click handler on its start button.
            if (getAdapterPosition() == 3)
            {
                binding.startButton.setOnClickListener(view -> onItemClicked(view));
            }
        }

        private void onItemClicked(View view)
        {
            // The activity's listener is optional; without one, a click does nothing.
            if (clickListener != null)
            {
                clickListener.onClick(view);
            }
        }
        //endregion


        //region Animation
        public void playReverseAnimation()
        {
            // Does nothing unless an enter animation was stored. Otherwise it ends and cancels
            // that animator, hides the button and starts the reverse animation. It then drops the
            // reference, so the next call does nothing until playEnterAnimation runs again.
            if (pageAnimator != null)
            {
                pageAnimator.end();
                pageAnimator.cancel();

                binding.startButton.setVisibility(View.GONE);

                pageAnimator = AnimatorInflater.loadAnimator(context, R.animator.join_reverse);
                pageAnimator.setTarget(binding.startButton);
                pageAnimator.start();
                pageAnimator = null;
                Log.e("==", "리버스");
            }
        }

        public void playEnterAnimation()
        {
            // The animator is stored in the shared field so that playReverseAnimation can find it
            // later. The button is made visible right after the animation starts.
            pageAnimator = AnimatorInflater.loadAnimator(context, R.animator.join_enter);
            pageAnimator.setTarget(binding.startButton);
            // The listener only calls the default implementation and adds no behaviour.
            pageAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);
                }
            });
            pageAnimator.start();

            binding.startButton.setVisibility(View.VISIBLE);
        }

        //endregion
    }
}

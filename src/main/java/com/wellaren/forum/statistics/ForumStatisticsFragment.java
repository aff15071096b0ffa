/*
 * Shows one forum module's statistics as a single card listing each available counter, or an empty
 * view when nothing can be shown. onActivityCreated reads the module id, hides the card and the
 * empty view, and starts a StatisticsLoadTask. The task refreshes the module's statistics through
 * the forum manager only when none are cached, then fetches them. onPostExecute turns every
 * non-null counter into a formatted row, puts the rows into a StatisticsListCard, shows either the
 * card or the empty view, and fades out the progress bar. The theme value "DARK" selects the dark
 * layouts and colours in several places.
 */
package com.wellaren.forum.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.StatisticRow;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.holol360.computer.world.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate and read later for the theme config, the forum manager and resources, so
     * onCreate must run before any view or card code here.
     */
    protected ApplicationContext appContext;
    /**
     * Comes from the "ARG_MODULE_ID" argument, which Bundle.getLong returns as 0 when absent, and
     * keys every statistics call to the forum manager.
     */
    protected long moduleId;
    /**
     * Its statistics field decides whether loadData asks the manager to refresh before reading.
     */
    private ForumModule forumModule;
    private CardViewNative statisticsCard;
    private TextView emptyView;
    /**
     * Latest load started; the refresh menu item checks its state so that two loads do not
     * overlap.
     */
    private StatisticsLoadTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v;
        // Only the exact string "DARK" picks the dark layout; any other value falls back to light.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            v = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            v = inflater.inflate(R.layout.forum_statistics_light, null);
        }
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumModule = appContext.forumManager.getModule(moduleId);
        // Both views are hidden until a load completes, so while the progress bar runs neither the
        // old card nor the empty view is visible.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Started only after both views are looked up, because onPostExecute writes to
        // statisticsCard and emptyView.
        loadTask = new StatisticsLoadTask();
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // ActionBar text color
        try {
            MenuItem refresh = menu.findItem(R.id.menu_refresh);
            // A white contrast colour means a dark action bar, so the white icon is used. If the
            // colour cannot be parsed, the error is logged and the icon from the menu resource
            // stays.
            int themeActionBarTextColor = ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor));
            if (themeActionBarTextColor == Color.WHITE) {
                refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap while a load is still running is ignored; a new task starts only when
                // there is none or the last one reached FINISHED.
                if (loadTask == null || loadTask.state == BackgroundTask.TaskState.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute(new Void[0]);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 111 reloads without the running-task check the refresh item uses. The
            // result code and data are not looked at.
            case 111:
                loadTask = new StatisticsLoadTask();
                loadTask.execute(new Void[0]);
                break;
        }
    }

    /**
     * Sets the progress bar to GONE once its fade-out ends, so the bar stays hidden after the
     * animation instead of being drawn again.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar pb) {
            this.progressBar = pb;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private final class StatisticsLoadTask extends BackgroundTask {
        @Override
        protected final Object doInBackground() {
            return loadData();
        }

        /**
         * Any exception is logged and leaves the result null. onPostExecute treats null as failure
         * and shows the empty view without a toast.
         */
        private ForumManager.ServiceResult<ForumStatistics> loadData() {
            ForumManager.ServiceResult<ForumStatistics> result = null;

            try {
                if (forumModule.statistics == null) {
                    appContext.forumManager.refreshStatistics(moduleId);
                }
                result = appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return result;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
            // If the progress bar cannot be shown, for example because the view is not there, the
            // error is logged and the load still goes ahead.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPostExecute(Object object) {
            @SuppressWarnings("unchecked")
            ForumManager.ServiceResult<ForumStatistics> result = (ForumManager.ServiceResult<ForumStatistics>) object;

            // A fragment no longer attached to its activity cannot use getString or getActivity,
            // so all UI work is skipped.
            if (isAdded() == false) {
                return;
            }

            // A result counts as usable only when it is present, flagged successful and carries
            // data; anything else falls to the empty-view branch.
            if (result != null && result.success && result.data != null) {
                // Uses the default locale's pattern with grouping, so 1234567 becomes "1,234,567"
                // in an English locale.
                DecimalFormat dfmt = new DecimalFormat();

                List<StatisticRow> statisticRows = new ArrayList<StatisticRow>();

                // Each counter is optional and null ones are left out. Rows keep a fixed order:
                // threads, posts, members, active members, online, guests.
                if (result.data.totalThreads != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = getString(R.string.total_threads);
                    statisticRow.value = dfmt.format(result.data.totalThreads);
                    statisticRows.add(statisticRow);
                }

                if (result.data.totalPosts != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = getString(R.string.total_posts);
                    statisticRow.value = dfmt.format(result.data.totalPosts);
                    statisticRows.add(statisticRow);
                }

                if (result.data.totalMembers != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = getString(R.string.total_members);
                    statisticRow.value = dfmt.format(result.data.totalMembers);
                    statisticRows.add(statisticRow);
                }

                if (result.data.activeMembers != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = getString(R.string.active_members);
                    statisticRow.value = dfmt.format(result.data.activeMembers);
                    statisticRows.add(statisticRow);
                }

                if (result.data.totalOnline != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = getString(R.string.total_online);
                    statisticRow.value = dfmt.format(result.data.totalOnline);
                    statisticRows.add(statisticRow);
                }

                if (result.data.guestOnline != null) {
                    StatisticRow statisticRow = new StatisticRow();
                    statisticRow.label = getString(R.string.guest_online);
                    statisticRow.value = dfmt.format(result.data.guestOnline);
                    statisticRows.add(statisticRow);
                }

                // Successful data with every counter null is shown the same way as a failure, but
                // without a toast.
                if (statisticRows.size() > 0) {
                    StatisticsListCard statisticsListCard = new StatisticsListCard(appContext);
                    statisticsListCard.statistics = statisticRows;
                    statisticsListCard.init();
                    // On the first load the card view has no card yet and needs setCard; later
                    // loads swap the existing one with replaceCard.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(statisticsListCard);
                    } else {
                        statisticsCard.replaceCard(statisticsListCard);
                    }
                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            } else {
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The toast appears only for a non-empty server message.
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // The fragment's view may already be gone when the task ends, in which case the
                // fade is skipped.
                if (getView() != null) {
                    ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation pba = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The listener hides the bar when the fade ends, because the animation by
                    // itself does not change visibility.
                    pba.setAnimationListener(new ProgressHideListener(pb));
                    pb.startAnimation(pba);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Card listing statistic rows. statistics must be assigned before init() is called, as
     * onPostExecute does, because initChildren reads it while the card is built.
     */
    public final class StatisticsListCard extends CardWithList {
        List<StatisticRow> statistics;

        private List<CardWithList.ListObject> rows;

        @Override
        protected final CardHeader initCardHeader() {
            StatisticsHeaderCard card = new StatisticsHeaderCard(mContext);
            // Uses the outer fragment's getString for the title; imageUrl is left unset here.
            card.mTitle = ForumStatisticsFragment.this.getString(R.string.statistics);
            return card;
        }

        @Override
        protected final void initCard() {
            setShadow(false);
        }

        public StatisticsListCard(Context context) {
            super(context);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // Rebuilt on each call: one StatisticsRowItem per StatisticRow, in the same order, all
            // with the same list icon.
            rows = new ArrayList<CardWithList.ListObject>();

            StatisticsRowItem statisticsRowItem;

            for (StatisticRow statisticRow : statistics) {
                statisticsRowItem = new StatisticsRowItem(this);
                statisticsRowItem.label = statisticRow.label;
                statisticsRowItem.value = statisticRow.value;
                statisticsRowItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(statisticsRowItem);
            }

            return rows;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject cell, View rootView) {
            TextView labelView = (TextView) rootView.findViewById(R.id.row_label);
            TextView valueView = (TextView) rootView.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
            StatisticsRowItem rowItem = (StatisticsRowItem) cell;
            labelView.setText(rowItem.label);
            // Values longer than 20 characters are cut down. A 25-character value shows its first
            // 19 characters followed by "...", while a value of 20 characters or fewer is shown
            // whole.
            if (rowItem.value.length() > 20) {
                valueView.setText(rowItem.value.substring(0, 19) + "...");
            } else {
                valueView.setText(rowItem.value);
            }
            iconView.setImageResource(rowItem.iconRes);
            // Tints the icon with a partly transparent blue: alpha 200 out of 255.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            return rootView;
        }

        @Override
        public final int getChildLayoutId() {
            // Row layout follows the same "DARK" theme check as the fragment layout.
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * Header holding an optional icon and a title, whose colour follows the theme.
         */
        public final class StatisticsHeaderCard extends CardHeader {
            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (imageView != null) {
                        // Shows the image from url
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it when the header
                                // is bound again. Animations do not autoplay. Errors are logged,
                                // and the icon view is left as it is.
                                imageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setAutoPlayAnimations(false)
                                        .setOldController(imageView.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView textTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (textTitle != null) {
                        textTitle.setText(mTitle);
                        // Title colour comes from the dark or light resource, matching the layout
                        // choice.
                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            textTitle.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_dark_title));
                        } else {
                            textTitle.setTextColor(appContext.getResources()
                                    .getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * A list row holding label, value and icon. Tapping it shows the full value in a toast,
         * which is how to read a value that setupChildView cut down.
         */
        public final class StatisticsRowItem extends CardWithList.DefaultListObject {
            public StatisticsRowItem(Card parent) {
                super(parent);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject card) {
                        StatisticsListCard.StatisticsRowItem statisticsRowItem = (StatisticsListCard.StatisticsRowItem) card;
                        Toast.makeText(appContext, statisticsRowItem.value, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * Filled in by initChildren from the StatisticRow list and read back in
             * setupChildView.
             */
            public String label;
            public String value;
            public int iconRes;
        }
    }
}

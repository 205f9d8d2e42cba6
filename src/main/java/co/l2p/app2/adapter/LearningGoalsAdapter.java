/*
 * Lists learning goals grouped under headers in a RecyclerView and, in the "collect" selection
 * mode, lets the user pick goals subject to a priority lock. getItemCount builds positionsMap
 * once, mapping each adapter position to a header or goal entry, and getItemViewType and
 * onBindViewHolder read those entries back to find the group and goal. For a "learner" user the
 * constructor fills achivedPriorities from the goals already held and applies preselections, and
 * selectGoal and deselectGoal keep that map and selectedLearningGoals in step as rows are tapped.
 * Outside collect mode a tap hands the goal and the user's record of it to the listener.
 */
package co.l2p.app2.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;
import co.l2p.app2.model.LearningGoal;
import co.l2p.app2.model.LearningGoals;
import co.l2p.app2.model.LearningGoalsDTO;
import co.l2p.app2.model.LearningGoalsPositionMap;
import co.l2p.app2.model.UserLearningGoal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearningGoalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LearningGoalsDTO mDataset = new LearningGoalsDTO();
    /**
     * Maps an adapter position to a list that is either ["header", group key] or ["item", group
     * key, index within the group, running number over all goals]. It stays empty until
     * getItemCount fills it.
     */
    private LearningGoalsPositionMap positionsMap;
    private LearningGoalsAdapterListener learningGoalsAdapterListener;
    private Context context;
    /**
     * Compared with "collect" on every goal bind. Any other value gives the read-only list, where
     * a tap opens the goal.
     */
    private String selectionType;
    /**
     * Maps a priority to whether it counts as achieved. A goal is locked only when the entry for
     * its priority minus one exists and is false, so a missing entry never locks.
     */
    private HashMap <Integer, Boolean> achivedPriorities = new HashMap<>();
    /**
     * Ids picked in collect mode, in the order picked. The listener receives this same list
     * object, not a copy.
     */
    private List<String> selectedLearningGoals = new ArrayList<>();
    private ArrayList<String> preselectLearningGoals = new ArrayList<>();

    public LearningGoalsAdapter(LearningGoalsDTO dataset,
                                ArrayList<String> _preselectLearningGoals,
                                Context context,
                                LearningGoalsAdapterListener listener,
                                String _selectionType,
                                String _userType) {
        mDataset = dataset;
        this.context = context;
        learningGoalsAdapterListener = listener;
        selectionType = _selectionType;

        positionsMap = new LearningGoalsPositionMap();
        // The map starts empty so that getItemCount builds it on its first call.
        positionsMap.positions = new SparseArray<>();

        if (_preselectLearningGoals != null) {
            preselectLearningGoals = _preselectLearningGoals;
        }

        // _userType must not be null. For any user type other than "learner" the priority map
        // starts empty, no goal is preselected and the listener is not called here.
        if (_userType.equals("learner")) {
            // Seeding -1 and 0 as achieved means goals of priority 0 and 1 are never locked.
            achivedPriorities.put(-1, true);
            achivedPriorities.put(0, true);

            // The goals map is walked in its own iteration order. A priority counts as achieved
            // once any goal of it is held, whichever goal comes last, and selectGoal can also set
            // it to true.
            for (Map.Entry<String, LearningGoals> goals_entry: mDataset.goals.entrySet()) {
                for (LearningGoal goal: goals_entry.getValue().goals){
                    String _id = goal.id;

                    // Example: two goals of priority 2 where only the second is held. The first
                    // visit writes 2 to false, the second overwrites it with true, and a later
                    // unheld goal of priority 2 leaves it true because the key already exists.
                    if (mDataset.userGoals.containsKey(_id)) {
                        achivedPriorities.put(goal.priority, true);
                    } else if (!achivedPriorities.containsKey(goal.priority)) {
                        achivedPriorities.put(goal.priority, false);
                    }

                    // selectGoal checks the map as filled so far in this walk, so whether a
                    // preselected goal is accepted can depend on which goals were visited before
                    // it.
                    if (_preselectLearningGoals != null) {
                        if (_preselectLearningGoals.contains(_id)) {
                            selectGoal(goal);
                        }
                    }

                    // This runs once per goal visited, each time passing the same growing list.
                    listener.onSelectedLearningGoalsChanged(selectedLearningGoals);

                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        String entryKind;

        // Reads the entry built by getItemCount. An unmapped position yields null from
        // SparseArray.get and this line throws. The 0 and 1 returned below match the cases in
        // onCreateViewHolder.
        entryKind = positionsMap.positions.get(position).get(0).toString();

        if (entryKind.equals("header")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        View v;

        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_learning_goal_header, parent, false);
                vh = new HeaderViewHolder(v);
                break;
            // Every type other than 0 gets the goal row layout.
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_learning_goal, parent, false);
                vh = new GoalViewHolder(v);

        }
        return vh;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_goal) TextView textGoal;
        @BindView(R.id.list_item_view) LinearLayout listItemView;
        @BindView(R.id.card_view) CardView card_view;
        HeaderViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    class GoalViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_no) TextView textNo;
        @BindView(R.id.text_goal) TextView textGoal;
        @BindView(R.id.card_view) CardView card_view;
        @BindView(R.id.image_badge) ImageView imageBadge;
        @BindView(R.id.image_arrow) ImageView imageArrow;
        @BindView(R.id.list_item_view) LinearLayout listItemView;

        GoalViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        List<?> list;
        String listAction;
        String groupNo;
        String colorName ;
        int stageColorResId;
        int stageColor;
        int stageLightColorResId;
        int stageLightColor;

        list = positionsMap.positions.get(position);
        listAction = list.get(0).toString();
        groupNo = list.get(1).toString();
        colorName = "colorGoal2_" + groupNo ;
        // Colors are found by name from the group key. For example, group "3" needs colorGoal2_3
        // and colorGoalLight2_3. getIdentifier returns 0 for a missing name, and
        // ContextCompat.getColor then throws.
        stageColorResId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        stageColor = ContextCompat.getColor(context, stageColorResId);
        colorName = "colorGoalLight2_" + groupNo ;
        stageLightColorResId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        stageLightColor = ContextCompat.getColor(context, stageLightColorResId);

        switch (holder.getItemViewType()) {

            case 0:
                HeaderViewHolder headerHolder = (HeaderViewHolder)holder;

                headerHolder.card_view.setBackgroundColor(stageColor);

                LearningGoals goals = mDataset.goals.get(groupNo);

                // A header shows the category of the group its entry names.
                headerHolder.textGoal.setText(goals.category);
                break;

            case 1:
                GoalViewHolder goalHolder = (GoalViewHolder)holder;

                goalHolder.card_view.setBackgroundColor(stageLightColor);
                goalHolder.textNo.setBackgroundColor(stageColor);

                // Both values were stored as boxed ints in getItemCount. indexInGroup restarts at
                // 0 in each group, while goalNo keeps counting across groups, so with groups of
                // two and one goal the third goal gets 2.
                int indexInGroup = (int) list.get(2);
                int goalNo = (int)list.get(3);

                final LearningGoal learningGoal = mDataset.goals.get(groupNo).goals.get(indexInGroup);

                // Every user sees the running number counted from 1.
                goalHolder.textNo.setText(Integer.toString(goalNo + 1));

                goalHolder.textGoal.setText(learningGoal.title);
                goalHolder.textGoal.setTextColor(stageColor);

                if (selectionType.equals("collect")) {

                    // In collect mode the arrow is hidden and the badge shows selection and lock
                    // state instead.
                    goalHolder.imageArrow.setVisibility(View.INVISIBLE);
                    // The badge order is: selected now shows a check, already held shows a faint
                    // badge, the previous priority unmet shows a lock, and otherwise nothing. A
                    // previous priority absent from the map shows nothing, as selectGoal lets
                    // such a goal be picked.
                    if (selectedLearningGoals.contains(learningGoal.id)) {
                        goalHolder.imageBadge.setVisibility(View.VISIBLE);
                        goalHolder.imageBadge.setImageResource(R.drawable.i_check_24b);
                        goalHolder.imageBadge.setImageAlpha(255);
                    } else if (mDataset.userGoals.containsKey(learningGoal.id)) {
                        goalHolder.imageBadge.setVisibility(View.VISIBLE);
                        goalHolder.imageBadge.setImageResource(R.drawable.i_badge_2_24_b);
                        goalHolder.imageBadge.setImageAlpha(40);
                    } else {
                        if (achivedPriorities.containsKey(learningGoal.priority - 1)) {
                            if (achivedPriorities.get(learningGoal.priority - 1) == true){
                                goalHolder.imageBadge.setVisibility(View.INVISIBLE);
                            } else {
                                goalHolder.imageBadge.setVisibility(View.VISIBLE);
                                goalHolder.imageBadge.setImageResource(R.drawable.i_lock_24b);
                                goalHolder.imageBadge.setImageAlpha(255);
                            }
                        } else {
                            goalHolder.imageBadge.setVisibility(View.INVISIBLE);
                        }
                    }

                    // The listener is replaced on each bind for the goal now shown. selectGoal may
                    // refuse a locked goal silently, and the full refresh and the listener call
                    // still follow. notifyDataSetChanged rebinds every row because one pick can
                    // lock or unlock the badges of other priorities.
                    goalHolder.listItemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (selectedLearningGoals.contains(learningGoal.id)) {
                                deselectGoal(learningGoal, true);
                            } else {
                                selectGoal(learningGoal);
                            }

                            notifyDataSetChanged();
                            learningGoalsAdapterListener.onSelectedLearningGoalsChanged(selectedLearningGoals);

                        }
                    });


                } else {
                    // When the goal has no id or there is no userGoals map, the lookup is skipped,
                    // no badge shows and the listener gets null as the user's goal.
                    if (learningGoal.id != null && mDataset.userGoals != null) {

                        final UserLearningGoal userLearningGoal = mDataset.userGoals.get(learningGoal.id);
                        if (userLearningGoal != null) {
                            goalHolder.imageBadge.setVisibility(View.VISIBLE);
                        } else {
                            goalHolder.imageBadge.setVisibility(View.INVISIBLE);
                        }
                        goalHolder.listItemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                learningGoalsAdapterListener.onClickLearningGoalListItem(learningGoal, userLearningGoal);
                            }
                        });

                    } else {

                        goalHolder.imageBadge.setVisibility(View.INVISIBLE);
                        goalHolder.listItemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                learningGoalsAdapterListener.onClickLearningGoalListItem(learningGoal, null);
                            }
                        });

                    }


                }

                break;
        }

    }

    /**
     * Example: for a goal of priority 2, a map entry 1 set to true marks 2 as achieved and adds
     * the id, while 1 set to false returns without adding. With no entry for 1, the id is added
     * and the map is left unchanged.
     */
    public void selectGoal(LearningGoal goal) {

        if (achivedPriorities.containsKey(goal.priority - 1)) {
            if (achivedPriorities.get(goal.priority - 1) == true){
                achivedPriorities.put(goal.priority, true);
            } else {
                return;
            }
        }

        selectedLearningGoals.add(goal.id);

    }

    /**
     * Only this goal's own priority is recomputed. The entry is written even where the priority
     * had none, so after this a goal one priority higher becomes subject to the lock check.
     */
    public void deselectGoal(LearningGoal goal, Boolean update) {

        // A priority is only re-locked if the user does not already hold this goal, and no other
        // goal of it is held or still selected. Other selected goals with the same priority stay
        // selected.
        if (!mDataset.userGoals.containsKey(goal.id)) {
            boolean achieved = false;
            for (LearningGoals goals : mDataset.goals.values()) {
                for (LearningGoal other : goals.goals) {
                    if (other.priority.equals(goal.priority) && !other.id.equals(goal.id)
                            && (mDataset.userGoals.containsKey(other.id) || selectedLearningGoals.contains(other.id))) {
                        achieved = true;
                    }
                }
            }
            achivedPriorities.put(goal.priority, achieved);
        }

        // Removes the first occurrence of the id, if any.
        selectedLearningGoals.remove(goal.id);

        if (update) {


        }

    }

    /**
     * Builds the map only when it is empty and goals exist. Example: group "1" with two goals and
     * group "2" with one gives header 1, item (1,0,0), item (1,1,1), header 2 and item (2,0,2),
     * for a count of 5.
     */
    @Override
    public int getItemCount() {

        String sGroupNo;
        List<Object> headerEntry;
        List<Object> goalEntry;
        int index = 0;
        int no = 0;


        if (positionsMap.positions.size() == 0 &&
                mDataset.goals != null && mDataset.goals.size() > 0) {

            // Group keys are tried as "1" up to the number of groups, so with three groups a key
            // "4" is never reached and that group is not listed.
            for (int i = 1; i <= mDataset.goals.size(); i++) {

                sGroupNo = Integer.toString(i);
                if (mDataset.goals.containsKey(sGroupNo)) {

                    LearningGoals goals = mDataset.goals.get(sGroupNo);

                    headerEntry = new ArrayList<>();
                    headerEntry.add("header");
                    headerEntry.add(sGroupNo);
                    positionsMap.positions.put(index, headerEntry);
                    index++;

                    // A group with a null goal list still gets its header row.
                    if (goals.goals != null) {

                        int j = 0;
                        for (LearningGoal goal : goals.goals) {
                            goalEntry = new ArrayList<>();

                            goalEntry.add("item");
                            goalEntry.add(sGroupNo);
                            goalEntry.add(j);
                            goalEntry.add(no);
                            positionsMap.positions.put(index, goalEntry);
                            index++;
                            no++;
                            j++;
                        }

                    }
                }



            }
        }

        // Later calls return the cached size, so changes to the dataset after the first build do
        // not change the layout.
        return positionsMap.positions.size();

    }

    /**
     * Callbacks for a tap outside collect mode and for a change to the selection. The selection is
     * passed as the adapter's own live list.
     */
    public interface LearningGoalsAdapterListener {

        public void onClickLearningGoalListItem(LearningGoal learningGoal,
                                                UserLearningGoal userLearningGoal);
        public void onSelectedLearningGoalsChanged(List<String> selectedLearningGoals);
    }

}

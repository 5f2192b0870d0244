/*
 * A dialog that lists items as rows with toggleable check icons, keeping each row's selection in
 * the parallel checkStates array rather than in the row views. The constructor copies the items,
 * zeroes their states and builds the layout. The adapter binds each row from items and checkStates
 * by position. A row click flips that position's state, redraws its icon and reports the new state
 * to itemListener. The confirm and cancel views are looked up only when their listeners are set,
 * and the tip line hides itself when given empty text.
 */
package app.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.StringUtils;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceDialog extends CommonDialog {
    public static final String TAG = "MultiChoiceDialog";
    /**
     * A raw list. bind casts each element to String, so every item must be a String.
     */
    public List items = new ArrayList();

    public RecyclerView recyclerView;
    // 每项的选中状态：1 选中，0 未选中
    public int[] checkStates;
    public TextView confirmText, cancelText, tipText;
    public View contentView;
    public OnItemCheckedListener itemListener;


    /**
     * items must be non-null. Its length fixes the size of checkStates, and an empty array gives
     * an empty list.
     */
    public MultiChoiceDialog(Context context, Object[] items) {
        super(context, TAG);
        setCanceledOnTouchOutside(false);
        this.checkStates = new int[items.length];
        for(int i=0;i<items.length;i++){
            checkStates[i] = 0;
            this.items.add(items[i]);
        }
        // Runs after items and checkStates are filled, because the adapter reads both by position.
        initView();
    }

    public void setTip(String tip){
        // A null or empty tip sets the view to GONE, so it takes no space. The text is still
        // assigned afterwards.
        if(StringUtils.isEmpty(tip)) {
            tipText.setVisibility(View.GONE);
        }else{
            tipText.setVisibility(View.VISIBLE);
        }
        tipText.setText(tip);

    }

    /**
     * Follows the same visibility rule as setTip. color is a resolved color int, not a resource
     * id.
     */
    public void setTipWithColor(String tip, int color){
        setTip(tip);
        tipText.setText(tip);
        tipText.setTextColor(color);
    }

    public final void initView() {
        contentView = View.inflate(mContext, R.layout.dialog_multi_choice_layout, null);
        recyclerView = contentView.findViewById(R.id.recycler_view);

        DisplayMetrics metrics = DensityUtils.getDisplayMetrics(mContext);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // In landscape the width is half the screen height; in portrait it is 80% of the width.
        // For example, 1920x1080 gives 540 px and 1080x1920 gives 864 px.
        if(width > height) {
            width = (int) (height * 0.5);
        }else{
            width = (int) (width * 0.8);
        }

        // Height wraps the list, so a longer list makes the dialog taller.
        setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.Adapter adapter = new ChoiceAdapter();
        recyclerView.setAdapter(adapter);
        tipText = contentView.findViewById(R.id.tv_tip);
    }

    /**
     * cancelText is null until this is called, and likewise confirmText until setConfirmListener
     * is called.
     */
    public void setCancelListener(View.OnClickListener cancelListener){
        cancelText = contentView.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(cancelListener);
    }

    public void setConfirmListener(View.OnClickListener confirmListener){
        confirmText = contentView.findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(confirmListener);
    }

    public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {

        @Override
        public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_multi_choice_item, parent, false);
            return new ChoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChoiceViewHolder holder, int position) {
            // The same position indexes both items and checkStates, so the two must stay aligned.
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class ChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView checkIcon;
        public TextView nameText;
        public Object item;
        /**
         * Stored at bind time so that onClick toggles the slot of the item currently shown after
         * the row is recycled.
         */
        public int position;


        public ChoiceViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            checkIcon = itemView.findViewById(R.id.iv_item_check);
            nameText = itemView.findViewById(R.id.tv_item_name);
        }

        public void bind(Object item,  int position){
            this.item = item;
            this.position = position;
            boolean isChecked = false;
            nameText.setText((String) item);
            // 1 means checked. Any other value draws the off icon.
            isChecked = checkStates[position] == 1? true : false;
            if(isChecked){
                checkIcon.setBackgroundResource(R.drawable.comm_icon_radiobtn_on);
            }else{
                checkIcon.setBackgroundResource(R.drawable.comm_icon_radiobtn_off);
            }
        }

        @Override
        public void onClick(View v) {
            // isChecked holds the state after the toggle: a 0 slot becomes 1 and reports true, and
            // a 1 slot becomes 0 and reports false.
            boolean isChecked = checkStates[position] == 0? true : false;
            if(isChecked){
                checkStates[position] = 1;
                checkIcon.setBackgroundResource(R.drawable.comm_icon_radiobtn_on);
            }else{
                checkStates[position] = 0;
                checkIcon.setBackgroundResource(R.drawable.comm_icon_radiobtn_off);
            }
            // Called without a null check, so setOnItemCheckedListener must run before the first
            // click. The listener gets the whole list, not just the toggled item.
            itemListener.onItemChecked(items, position, isChecked);
        }
    }


    public void setOnItemCheckedListener(OnItemCheckedListener listener){
        this.itemListener = listener;
    }

    public interface OnItemCheckedListener{
        /**
         * isChecked is the state the row has just switched to.
         */
        void onItemChecked(List items, int position, boolean isChecked);
    }

}

/*
 * Shows a list of ChooserItem entries as item_row rows and toggles an item's selected flag when
 * its text is tapped. The mode is fixed at construction. With isSingle, at most one value stays
 * selected. Otherwise several can be selected, and with noSex an item whose value is "nosex"
 * cannot stay combined with others. The selection lives in the ChooserItem objects themselves,
 * which callers read back through getItems.
 */
package nortenix.dilf.ui.home.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nortenix.dilf.R;
import nortenix.dilf.domain.model.ChooserItem;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    /**
     * isSingle takes precedence: when it is true, noSex is never checked.
     */
    boolean isSingle;
    boolean noSex;
    private final List<ChooserItem> mModelList;

    public RecyclerViewAdapter(List<ChooserItem> models, boolean isSingle, boolean noSex) {
        mModelList = models;
        this.isSingle = isSingle;
        this.noSex = noSex;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // model is captured by the click listener below. Each bind replaces the row's listener, so
        // a recycled holder always acts on its current item.
        ChooserItem model = mModelList.get(position);
        holder.textView.setText(model.getText());
        // The background is set in both states because holders are recycled. Setting only the gray
        // case would leave stale highlights.
        holder.view.setBackgroundColor(model.isSelected() ? holder.view.getContext().getResources().getColor(R.color.gray3) : Color.WHITE);
        // Only the text view is clickable, not the whole row, but the highlight is applied to the
        // row view.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSingle) {
                    for (ChooserItem otherModel: mModelList){
                        // Items sharing the clicked item's value are left as they are, and only
                        // other values are cleared. For example, with A selected, tapping B clears
                        // A and turns B on. Tapping B again turns it off, leaving nothing
                        // selected.
                        if (!otherModel.getValue().equals(model.getValue())){
                            otherModel.setSelected(false);
                        }
                    }
                    model.setSelected(!model.isSelected());
                    holder.view.setBackgroundColor(model.isSelected() ? holder.view.getContext().getResources().getColor(R.color.gray3) : Color.WHITE);
                    // All rows are rebound because cleared items may sit on other visible rows
                    // whose backgrounds were set directly.
                    RecyclerViewAdapter.this.notifyDataSetChanged();
                } else {
                    if (noSex){
                        model.setSelected(!model.isSelected());
                        holder.view.setBackgroundColor(model.isSelected() ? holder.view.getContext().getResources().getColor(R.color.gray3) : Color.WHITE);

                        // For example, with "walk" selected, tapping "nosex" leaves both flags
                        // set. The check below then clears every item, including the one just
                        // tapped.
                        boolean hasNoSex = false;
                        boolean hasOther = false;

                        for (ChooserItem otherModel: mModelList){
                            if (otherModel.getValue().equals("nosex") && otherModel.isSelected()){
                                hasNoSex = true;
                            } else if (otherModel.isSelected()){
                                hasOther = true;
                            }
                        }
                        // "nosex" can't be combined with other choices, so the selection is cleared
                        if (hasNoSex && hasOther){
                            for (ChooserItem otherModel: mModelList){
                                otherModel.setSelected(false);
                            }
                            RecyclerViewAdapter.this.notifyDataSetChanged();
                        }
                    } else {
                        // Plain multi-select touches only the tapped item, so its background is
                        // updated directly and no full refresh is done.
                        model.setSelected(!model.isSelected());
                        holder.view.setBackgroundColor(model.isSelected() ? holder.view.getContext().getResources().getColor(R.color.gray3) : Color.WHITE);
                    }
                }
            }
        });
    }

    /**
     * Returns the adapter's own list rather than a copy. The selection flags read from it reflect
     * the taps made so far.
     */
    public List<ChooserItem> getItems(){
        return mModelList;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never reached with it.
        return mModelList == null ? 0 : mModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        private final View view;

        private MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            textView = itemView.findViewById(R.id.text_view);
        }
    }
}

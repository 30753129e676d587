/*
 * List adapter that shows Morse items as rows of label and code text, with a radio button visible
 * only on the selected row. The owner supplies the list through setItems and moves the mark with
 * setSelected; both trigger a redraw. getView reuses recycled rows through a holder kept in each
 * row's tag.
 */
package app.morse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evlanor.tool.morsegen.R;

import java.util.ArrayList;

public class MorseTableAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList items;
    /**
     * Starts at 0, so the first row shows as selected until setSelected is called.
     */
    private int selected;

    public MorseTableAdapter(Context context)
    {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList items)
    {
        this.items = items;

        // A null list is reported as invalidated and counts zero rows.
        if (items != null) {
            notifyDataSetChanged();
        }
        else {
            notifyDataSetInvalidated();
        }
    }

    public void setSelected(int selected)
    {
        this.selected = selected;
        notifyDataSetChanged();
    }

    // ------------------------------------------------------------------------
    // implement of Adapter

    @Override
    public int getCount()
    {
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
        if (this.items == null) { return null; }
        // Out-of-range positions give null rather than throwing.
        if (position < 0 || position >= this.items.size()) { return null; }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so they do not stay attached to items across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View listItem;

        // Child views are looked up and cached only for a fresh row; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            listItem = this.inflater.inflate(R.layout.morse_code_list_item, parent, false);

            holder = new ViewHolder();
            holder.text = listItem.findViewById(R.id.text);
            holder.code = listItem.findViewById(R.id.code);
            holder.radio = listItem.findViewById(R.id.btn);

            listItem.setTag(holder);
        }
        else {
            listItem = convertView;
            holder = (ViewHolder)listItem.getTag();
        }

        MorseItem item = (MorseItem)getItem(position);

        holder.text.setText(item.text);
        holder.code.setText(item.morse);

        if (position == this.selected) {
            holder.radio.setVisibility(View.VISIBLE);
            holder.radio.setChecked(true);
        }
        else {
            // Only visibility is switched here; the checked state set earlier stays on the hidden
            // button.
            holder.radio.setVisibility(View.INVISIBLE);
        }

        return listItem;
    }

    // ------------------------------------------------------------------------
    // inner class

    private class ViewHolder
    {
        TextView text;
        TextView code;
        RadioButton radio;
    }

}

/*
 * Supplies list-backed views of NumberCell items, inflating one layout per cell and passing each
 * cell's number and marked flag to its NumberBox along with the selected position. select is the
 * only mutator: it records the position, marks that cell and notifies observers so the visible
 * items are rebound.
 */
package com.evberix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class NumberAdapter extends BaseAdapter {

    Context context;
    public int selected = -1;
    private ArrayList<NumberCell> numbers;

    public NumberAdapter(Context context, ArrayList<NumberCell> numbers) {
        super();
        this.context = context;
        this.numbers = numbers;
    }

    /**
     * pos must be a valid index, or ArrayList.get throws after selected has already changed;
     * nothing in this adapter clears marked again.
     */
    public void select(int pos) {
        selected = pos;
        numbers.get(pos).marked = true;
        this.notifyDataSetInvalidated();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public NumberCell getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // create a new View for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tambola_number_generator, null);
        }

        NumberCell numberCell = numbers.get(position);
        NumberBox numberBox = convertView.findViewById(R.id.number_box);
        // A recycled convertView may still show a previous cell's highlight, so it is cleared
        // before the cell's own state is applied.
        numberBox.highlight(false,selected);
        numberBox.setNumber(numberCell.number);
        numberBox.highlight(numberCell.marked,selected);
        convertView.setId(position);
        return convertView;

    }
}

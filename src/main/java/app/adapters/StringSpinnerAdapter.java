/*
 * Spinner adapter for a list of strings. The selected-item view is a newly inflated item_spinner
 * row with the string in its title view. Dropdown rows come from ArrayAdapter's own handling of
 * the resource and text view id passed to the constructor.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elbelio.smartremote.rokuremote.R;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;

    public StringSpinnerAdapter(Activity activity,int resource,  int textViewResourceId,  List<String> list) {
        super(activity,resource, textViewResourceId, list);
       inflater= activity.getLayoutInflater();

    }

    @Override
    public View getView(int position,  View view, ViewGroup viewGroup) {
        String value = getItem(position);

        // Inflated with no parent, so the spinner's layout parameters are not applied, and the
        // passed view is never reused.
        @SuppressLint("ViewHolder")
        View v = inflater.inflate(R.layout.item_spinner, null, true);

        // The title view is looked up by the app's own R.id.title, so item_spinner must
        // contain a view with that id.
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        txtTitle.setText("" + value);

        return v;
    }
}

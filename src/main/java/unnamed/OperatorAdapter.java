/*
 * Builds every spinner row, the closed one and each drop-down entry, through getView, which reads
 * the item at that position from the list given to the constructor. The same list backs the base
 * ArrayAdapter's count.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrano.R;

import java.util.ArrayList;

/*Spinner adapter showing an icon and a name for each operator*/
public class OperatorAdapter extends ArrayAdapter<OperatorItem2> {

    ArrayList<OperatorItem2> items;
    LayoutInflater inflater;

    public OperatorAdapter(Activity act, int rid, ArrayList<OperatorItem2> items){
        super(act,rid,items);
        this.items=items;
        inflater=(LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Drop-down entries reuse getView, so they look the same as the selected row.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row=(View)inflater.inflate(R.layout.spinner_layout, parent, false);
        ImageView thumbNail=(ImageView)row.findViewById(R.id.img);
        // Universal Image Loader fetches the URL and sets the bitmap later. Its singleton must be
        // initialised with a configuration before this call.
        ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), thumbNail);
        TextView nameTxt=(TextView)row.findViewById(R.id.txt);
        nameTxt.setText(items.get(position).getName());
        return row;
    }

}

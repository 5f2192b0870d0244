package adapters;

import android.widget.ListAdapter;

/** The adapter of a VGridView: the items the grid shows (and would reorder by dragging). */
public interface DataAdapter extends ListAdapter {
}

package phosphorus.appusage.main

import android.content.Context
import android.widget.ArrayAdapter
import phosphorus.appusage.R

/**
 * One label per RangeType; R.array.range_types lists them in RangeType's order, so a position is an ordinal.
 */
class TimeSpinnerAdapter(context: Context, resource: Int) :
    ArrayAdapter<String>(context, resource, context.resources.getStringArray(R.array.range_types))

/*
 * Shows a list of DataModel entries as clickable tiles, each with a label, an image and a tinted
 * background, and hands the tapped entry to an ItemListener. One row layout is inflated per
 * holder. onBindViewHolder casts the raw list element at each position to DataModel and passes it
 * to setData. The holder keeps that entry so its click handler can report it. The list, context
 * and listener given to the constructor are shared by every holder.
 */
package com.syvifen.catatabsen.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvifen.catatabsen.R;
import com.syvifen.catatabsen.home.pojo.DataModel;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>{

    /**
     * Raw list: every element must be a DataModel, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    ArrayList mValues;
    Context mContext;
    protected ItemListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView textView;
        public ImageView imageView;
        public LinearLayout linearLayout;
        public RelativeLayout relativeLayout;

        /**
         * Entry last bound to this holder; clicks report it, so it changes whenever the holder is
         * recycled for another position.
         */
        DataModel item;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            textView =  itemView.findViewById(R.id.idTextView) ;
            imageView =  itemView.findViewById(R.id.idImageView) ;
            linearLayout =  itemView.findViewById(R.id.idLinearLayout) ;
        }

        public void setData(DataModel item) {
            this.item = item;

            textView.setText(item.text);
            imageView.setImageResource(item.drawable);
            LinearLayout ll = linearLayout;
            // item.color is read as a color resource id and resolved through the adapter's
            // context, not used as an ARGB value.
            ll.setBackgroundColor(mContext.getResources().getColor(item.color));
        }

        @Override
        public void onClick(View v) {
            // With a null listener, taps do nothing.
            if (mListener != null)
                mListener.onItemClick(item);
        }
    }

    public RecyclerViewAdapter(Context context, ArrayList values, ItemListener mListener)
    {
        mValues = values;
        mContext = context;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(mContext).inflate(R.layout.button_adapter_recycle, parent, false);

        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.setData((DataModel) mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface ItemListener {
        void onItemClick(DataModel item);
    }
}

/*
 * An adapter base that passes taps on any bound row to one optional listener, along with the
 * adapter and the row's position.
 */
package cn.zenrevik.kwmusiccar.ui.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A list adapter that reports taps on its items. */
public abstract class BaseKuwoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BaseKuwoAdapter adapter, int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is read at tap time, so it stays correct after rows move; it is NO_POSITION
        // (-1) if the row has been removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(this, holder.getBindingAdapterPosition());
            }
        });
    }
}

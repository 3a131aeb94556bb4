package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ImageSelectListener;
import app.util.DrawableCache;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.g.c;
import com.donkingliang.imageselector.g.e_2;
import com.donkingliang.imageselector.g.f_2;
import com.hotspot.vpn.free.vpn.proxy.master.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter over image paths, with a delete button on each item. It shows nothing until
 * setImagePaths is called.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private ArrayList<String> paths;
    private Context context;
    private LayoutInflater inflater;
    private boolean isAndroidQ;
    private ImageSelectListener listener;




    public ImageAdapter(Context context, ImageSelectListener listener) {
        isAndroidQ = f_2.d();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        final String path = paths.get(position);
        boolean inAppStorage = c.f(context, path);
        // Before Android Q, or when c.f(context, path) is true, the path itself is loaded.
        // Otherwise the result of e_2.b(context, path) is loaded.
        if (!isAndroidQ || inAppStorage) {
            Glide.with(context)
                    .load(path)
                    .into(holder.image);
        } else {
            Glide.with(context)
                    .load(e_2.b(context, path))
                    .into(holder.image);
        }
        holder.deleteButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(context, "assets/res/feedback_drawable/img_delete.png"));

        // The handler captures the path rather than the position, so onImageDeleted receives the
        // item that was bound.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageDeleted(path);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return paths == null ? 0 : paths.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            deleteButton = itemView.findViewById(R.id.img_delete);
        }
    }

    /**
     * Keeps the list reference and redraws every item. Later changes to the list need another call
     * to be shown.
     */
    public void setImagePaths(ArrayList<String> paths ){
        this.paths = paths;
        this.notifyDataSetChanged();
    }
}

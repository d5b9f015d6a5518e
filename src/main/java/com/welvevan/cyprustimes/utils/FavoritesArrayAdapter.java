package com.welvevan.cyprustimes.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvevan.cyprustimes.R;
import com.welvevan.cyprustimes.models.Item;

import java.util.List;

/**
 * Phone list of favourites: one single_row per item, bound like the other phone rows. The rows set
 * no click listener of their own, so a tap reaches the ListView's item click, which opens the
 * article.
 */
public class FavoritesArrayAdapter extends ArrayAdapter<Item> {

    private final Context context;

    /**
     * The context must be an Activity, because getView casts it to get a LayoutInflater.
     */
    public FavoritesArrayAdapter(Context context, List<Item> favorites) {
        super(context, R.layout.single_row, favorites);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(R.layout.single_row, parent, false);
        }

        ImageView imageView = rowView.findViewById(R.id.image);
        TextView textViewTitle = rowView.findViewById(R.id.title);
        TextView textViewPubDate = rowView.findViewById(R.id.pub_date);

        Item item = getItem(position);

        if (item.getEnclosure() != null && item.getEnclosure().getUrl() != null) {
            String image = Utils.generateImageLink(item.getEnclosure().getUrl(), item.getLink());
            Glide.with(context).load(image).crossFade().error(R.drawable.no_image_placeholder).into(imageView);
        } else {
            Glide.with(context).load((String) null).crossFade().error(R.drawable.no_image_placeholder).into(imageView);
        }

        // A reused row is cleared, so it never shows the previous favourite's date or title.
        textViewPubDate.setText(item.getPubDate() != null ? Utils.formatPubDate(item.getPubDate()) : null);
        textViewTitle.setText(item.getTitle() != null ? Html.fromHtml(item.getTitle()) : null);

        return rowView;
    }
}

/*
 * Shows a vertical list of eleven fixed drawables; MAdapter gives one row per entry in res, and
 * tapping any image opens the "end_homePage" URL from UrlProvider through Router.
 */
package com.raldavik.sjlh.app.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldavik.runtime.Router;
import com.raldavik.sjlh.common.base.UrlProvider;

public class Tombstone extends Activity {
    private RecyclerView mTombstone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tombstone);
        mTombstone = (RecyclerView) findViewById(R.id.tombstone_re);
        MAdapter mAdapter = new MAdapter(this);
        // Rows appear only once both adapter and layout manager are set.
        mTombstone.setAdapter(mAdapter);
        mTombstone.setLayoutManager(new LinearLayoutManager(this));
    }

    public static class MAdapter extends RecyclerView.Adapter<MAdapter.ViewHodler> {
        /**
         * Array order is display order; getItemCount returns its length, so adding a drawable adds
         * a row.
         */
        private int[] res = new int[]{
                R.drawable.tombstone1,
                R.drawable.tombstone2,
                R.drawable.tombstone3,
                R.drawable.tombstone4,
                R.drawable.tombstone5,
                R.drawable.tombstone6,
                R.drawable.tombstone7,
                R.drawable.tombstone8,
                R.drawable.tombstone9,
                R.drawable.tombstone10,
                R.drawable.tombstone11
        };
        private Context mContext;

        public MAdapter(Context con) {
            this.mContext = con;
        }

        @Override
        public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_tombstone_item, parent, false);
            ViewHodler viewHodler = new ViewHodler(view);
            // The ImageView is looked up once per holder and reused on every bind.
            viewHodler.img = (ImageView) view.findViewById(R.id.tombstone_img);
            return viewHodler;
        }

        @Override
        public void onBindViewHolder(ViewHodler viewHfinal, int position) {
            // position runs from 0 to res.length-1 because getItemCount returns res.length.
            viewHfinal.img.setImageResource(res[position]);
            // A fresh listener is set on each bind; every row opens the same URL whatever its
            // position.
            viewHfinal.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL is looked up on each click, with the adapter's context used for
                    // lookup and navigation.
                    Router.openUri(UrlProvider.getConfigUrl(mContext, "end_homePage"), mContext);
                }
            });
        }

        @Override
        public int getItemCount() {

            return res.length;
        }

        public class ViewHodler extends RecyclerView.ViewHolder {
            private ImageView img;

            public ViewHodler(View itemView) {
                super(itemView);

            }
        }
    }
}

/*
 * Shows a vertical list of two placeholder MarkerContentEntity items through MarkerContentAdapter,
 * inside a RecyclerView created in code without a layout file.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.smartcommunity.adapter.MarkerContentAdapter;
import cn.lanberen.smartcommunity.entities.MarkerContentEntity;

import java.util.ArrayList;

/**
 * Extends the library BaseFragment, not the app's own BaseFragment that the other fragments in
 * this package use.
 */
public class MakerContentFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;

    /**
     * Stores whereInt under "whereList" in the arguments, the same key LppStoreMenuFragment uses.
     */
    public static MakerContentFragment getInstance(int whereInt) {
        MakerContentFragment fragment = new MakerContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("whereList", whereInt);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(getContext());
        setEvent();
        initView();
        return mRecyclerView;
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setNestedScrollingEnabled(false);

        // Two default-constructed entities give the adapter two rows; the list is built anew each
        // time onCreateView runs.
        ArrayList<MarkerContentEntity> avLppStores = new ArrayList<>();
        avLppStores.add(new MarkerContentEntity());
        avLppStores.add(new MarkerContentEntity());
        mRecyclerView.setAdapter(new MarkerContentAdapter(getContext(),avLppStores));

    }

    private void setEvent() {

    }

    @Override
    public void onClick(View v) {

    }
}

/*
 * Shows a page titled from its arguments, with one row per song of a named list; tapping a row
 * plays that list from the tapped position. The rows are built once, when the view is created, so
 * later changes to the list are not shown until the view is made again.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ui.adapter.KuwoLocalAdapter;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.mod.ModMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain list page: shows its title and the songs of the list of that name ("listName", else
 * the title; none when there is no such list); a tapped song plays.
 */
public class MusicListFragment extends BaseKuwoFragment {

    /**
     * The layouts are set in the constructor, before onCreateView reads them, so subclasses
     * inherit the title-plus-list page.
     */
    public MusicListFragment() {
        setTitleLayoutId(R.layout.fragment_title_noaction);
        setContentLayoutId(R.layout.fragment_music_list);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the page was opened without arguments.
        String title = requireArguments().getString(KEY_TITLE);
        ((TextView) view.findViewById(R.id.text_title)).setText(title);
        view.findViewById(R.id.tv_icon_back).setOnClickListener(v -> Navigation.findNavController(v).navigateUp());

        // listName is used when present; otherwise the title also serves as the list name.
        MusicList list = ModMgr.getListMgr().getList(requireArguments().getString("listName", title));
        List<KuwoLocalAdapter.KuwoLocalItem> items = new ArrayList<>();
        if (list != null) {
            for (Music music : list.getMusics()) {
                // Type 0 matches none of the adapter's special text cases, so the row shows the
                // song name.
                items.add(KuwoLocalAdapter.KuwoLocalItem.create(0, music.name));
            }
        }
        KuwoLocalAdapter adapter = new KuwoLocalAdapter(getContext());
        adapter.setItems(items);
        // Rows were added in the list's order, so the row position is the song's index in the
        // list.
        adapter.setOnItemClickListener((baseAdapter, position) -> ModMgr.getPlayControl().play(list, position));
        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}

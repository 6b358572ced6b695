/*
 * Picks a path down an Area tree one level at a time. The list of chosen entries grows as the user
 * picks and shrinks when a tab is tapped. load asks provideData for the sub-areas of the last
 * chosen Area, or of root when nothing is chosen yet, and fills the list and the tabs from the
 * answer. select either finishes, handing a copy of the chosen entries to the listener, or loads
 * the next level.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.view.addressselect;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker over an Area tree that needs no outside DataProvider: it is its own, serving each level from the
 * chosen parent's sub-areas. A row of tabs shows the choice made on each level (tapping one goes back to it), the
 * list below the entries of the current level. Choosing on the last level, or an entry without sub-areas, hands
 * the chosen entries to the SelectedListener; each entry's arg is its Area.
 */
public class SelectorNoDataProvider implements DataProvider {

    private final Area root;
    private final int deep;
    private final LinearLayout view;
    private final LinearLayout tabs;
    private final ArrayAdapter<String> adapter;
    /**
     * The chosen path, one entry per level; its size is the level now being shown.
     */
    private final ArrayList<ISelectAble> selected = new ArrayList<>();
    /**
     * The entries behind the list rows, in adapter order, so a click position indexes straight
     * into it.
     */
    private List<ISelectAble> current = new ArrayList<>();
    private SelectedListener listener;

    public SelectorNoDataProvider(Context context, Area root, int deep) {
        this.root = root;
        this.deep = deep;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        tabs = new LinearLayout(context);
        view.addView(tabs);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                select(current.get(position));
            }
        });
        // Zero height with weight 1 lets the list fill whatever space the tab row leaves.
        view.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Shows root's sub-areas as soon as the picker is built.
        load();
    }

    public View getView() {
        return view;
    }

    public void setSelectedListener(SelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void provideData(int step, Area parent, int cityId, DataReceiver receiver) {
        List<ISelectAble> data = new ArrayList<>();
        if (parent != null) {
            List<Area> areas = parent.getSublistArea();
            for (int i = 0; i < areas.size(); i++) {
                data.add(new Item(areas.get(i), i));
            }
        }
        // The receiver is called synchronously, so load has filled the list before it returns.
        receiver.send(data);
    }

    private void select(ISelectAble item) {
        selected.add(item);
        // Every entry comes from provideData, so its arg is always an Area.
        Area area = (Area) item.getArg();
        // With deep 3 the path ends after the third pick; a leaf Area ends it sooner.
        if (selected.size() >= deep || area.getSublistArea().isEmpty()) {
            showTabs();
            if (listener != null) {
                listener.onAddressSelected(new ArrayList<>(selected));
            }
        } else {
            load();
        }
    }

    private void load() {
        Area parent = selected.isEmpty() ? root : (Area) selected.get(selected.size() - 1).getArg();
        // -1 marks the root level, where no entry is chosen yet.
        int cityId = selected.isEmpty() ? -1 : selected.get(selected.size() - 1).getId();
        provideData(selected.size(), parent, cityId, new DataReceiver() {
            @Override
            public void send(List<ISelectAble> data) {
                current = data;
                adapter.clear();
                for (ISelectAble item : data) {
                    adapter.add(item.getName());
                }
                showTabs();
            }
        });
    }

    private void showTabs() {
        tabs.removeAllViews();
        // Shows one tab per chosen level plus one placeholder for the next, up to deep tabs: with
        // deep 3 and one pick, tab 0 shows the name and tab 1 the placeholder.
        for (int i = 0; i <= selected.size() && i < deep; i++) {
            final int level = i;
            TextView tab = new TextView(view.getContext());
            tab.setPadding(24, 24, 24, 24);
            boolean chosen = i < selected.size();
            tab.setText(chosen ? selected.get(i).getName() : "请选择");
            tab.setTextColor(chosen ? Color.BLACK : Color.RED);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trims the path back to the tapped level, so tapping tab 0 clears every pick
                    // and reloads root's children.
                    while (selected.size() > level) {
                        selected.remove(selected.size() - 1);
                    }
                    load();
                }
            });
            tabs.addView(tab);
        }
    }

    private static class Item implements ISelectAble {
        private final Area area;
        private final int id;

        Item(Area area, int id) {
            this.area = area;
            this.id = id;
        }

        @Override
        public String getName() {
            return area.getName();
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public Object getArg() {
            return area;
        }
    }
}

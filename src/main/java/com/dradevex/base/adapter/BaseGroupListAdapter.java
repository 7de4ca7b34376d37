package com.dradevex.base.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter class only support 2 sections: 0 is header, 1 is list of items
 * Supported actions: add group and items, clear items, query, search.
 * @param <T> : declaration of group object
 * @param <H> : declaration of item object
 */
public abstract class BaseGroupListAdapter<T, H> extends BaseAdapter {
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_ROW = 1;
    Context context;
    /**
     * allTtems holds headers and rows in display order, and types is kept parallel to it, one
     * entry per index. Every add inserts into both, and removeItem removes from both, at the same
     * index.
     */
    List<Object> allTtems = new ArrayList<>();
    List<T> groups = new ArrayList<>();
    /**
     * Each group maps to its rows. In allTtems a group spans one header position plus rows.size()
     * row positions.
     */
    Map<T, List<H>> groupToItems = new HashMap<>();
    List<Integer> types = new ArrayList<>();
    ArrayList<Object> searchedItems = new ArrayList<>();
    String keywords;
    public BaseGroupListAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // While searching, only matched rows are listed, so every position is a row and types,
        // which is indexed by the full list, is not consulted.
        if(isSearching()) return TYPE_ROW;
        return types.get(position);
    }
    public boolean isGroup(int position) {
        return getItemViewType(position) == TYPE_GROUP;
    }
    public boolean isItem(int position) {
        return getItemViewType(position) == TYPE_ROW;
    }

    /**
     * return the row item at the given section and row
     */
    public H getRowItem(int section, int row) {
        //count positions taken by the previous groups
        int sectionIndex = 0;
        for (int i = 0; i < section; ++i) {
            //get previous groups
            T group = groups.get(i);
            List<H> rows = groupToItems.get(group);
            //get list row of this group
            sectionIndex += rows.size() + 1;
        }
        //add 1 to skip current group itself
        sectionIndex++;
        // Example: with group sizes [2, 3], section 1 row 0 skips 3 positions for group 0, then 1
        // for its own header, giving position 4. The full list is read even while searching.
        return (H) allTtems.get(sectionIndex +row);
    }

    /**
     * get list rows of a group
     */
    public List<H> getGroupItems(int section) {
        T group = groups.get(section);
        return groupToItems.get(group);
    }

    @Override
    public int getCount() {
        if(isSearching()) {
            return searchedItems.size();
        }
        return allTtems.size();
    }

    @Override
    public Object getItem(int position) {
        if(isSearching()) {
            return searchedItems.get(position);
        }
        return allTtems.get(position);
    }

    public boolean isSearching() {
        if(keywords != null && keywords.length() > 0) return true;
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the position of the section's header in the full list. With sizes [2, 3], section 1
     * gives 3.
     */
    public int positionForSection(int section) {
        int sectionIndex = 0;
        for (int i = 0; i < section; ++i) {
            T group = groups.get(i);
            List<H> rows = groupToItems.get(group);
            sectionIndex += rows.size() + 1;
        }
        return sectionIndex;
    }
    /**
     * Subtracts each group's span until the result goes negative. With sizes [2, 3], position 4
     * gives 1 and then -3, so section 1. Positions past the end give groups.size().
     */
    public int sectionFromPosition(int position) {
        int section;
        for (section = 0; section < groups.size(); ++section) {
            position -= groupToItems.get(groups.get(section)).size() + 1;
            if (position < 0) {
                break;
            }
        }
        return section;
    }
    /**
     * Returns the row index within its group, or -1 for a header or a position past the end. With
     * sizes [2, 3], position 4 gives row 0.
     */
    public int rowFromPosition(int position) {
        for (int i = 0; i < groups.size(); ++i) {
            int curSize = groupToItems.get(groups.get(i)).size();
            if(position - curSize - 1 < 0) return position - 1;
            position -= curSize + 1;
        }
        return -1;
    }

    /**-----Private actions-----**/
    private void addGroupToCommonList(T group) {
        allTtems.add(group);
        types.add(TYPE_GROUP);
        // Each single add notifies, so addItems notifies once per item.
        notifyDataSetChanged();
    }

    private void addItemToCommonList(int position, H item) {
        allTtems.add(position, item);
        types.add(position, TYPE_ROW);
        notifyDataSetChanged();
    }

    /*
    add list items
     */
    public void addItems(List<H> items) {
        // Items added here have no group, so they get no header and are not counted by the section
        // helpers.
        for (H item: items) {
            addItem(item);
        }
    }
    public void addItemAndNotify(T group, H item) {
        addItem(group, item);
        notifyDataSetChanged();
    }

    public void addItem(H item) {
        addItem(null, item);
    }
    public void addItem(T group, H item) {
        if(group != null) {
            //add group to combined list
            if(!groups.contains(group)) addGroup(group);
            // the row goes at the end of its group's span, after the header and its earlier rows
            addItemToCommonList(allTtems.indexOf(group) + groupToItems.get(group).size() + 1, item);
            // add row to group
            groupToItems.get(group).add(item);
        }
        else {
            addItemToCommonList(allTtems.size(), item);
        }
    }
    /**
     * The map entry must exist before addItem appends the row to it.
     */
    private void addGroup(T group) {
        addGroupToCommonList(group);
        groups.add(group);
        groupToItems.put(group, new ArrayList<H>());
    }
    /**
     * While searching the position indexes searchedItems, so it is mapped back to allTtems by
     * indexOf, which finds the first equal element. A row leaves its group; a header takes its
     * group and the group's rows with it.
     */
    public void removeItem(int positionInCombinedList) {
        Object objectToRemove = null;
        if(isSearching()) {
            objectToRemove = searchedItems.get(positionInCombinedList);
            searchedItems.remove(positionInCombinedList);
            positionInCombinedList = allTtems.indexOf(objectToRemove);
        }
        int section = sectionFromPosition(positionInCombinedList);
        if (section < groups.size()) {
            int row = rowFromPosition(positionInCombinedList);
            if (row >= 0) {
                groupToItems.get(groups.get(section)).remove(row);
            } else {
                // the header's rows follow it
                int end = positionInCombinedList + 1 + groupToItems.remove(groups.remove(section)).size();
                allTtems.subList(positionInCombinedList + 1, end).clear();
                types.subList(positionInCombinedList + 1, end).clear();
            }
        }
        allTtems.remove(positionInCombinedList);
        types.remove(positionInCombinedList);
    }
    public void clear() {
        allTtems.clear();
        types.clear();
        groups.clear();
        searchedItems.clear();
    }


    /**-----Searching engine supports-----**/
    Searcher searcher;
    public interface Searcher {
        boolean itemMatch(Object item, String keywords);
    }

    /**
     * A Searcher object is required to search
     */
    public void setSearcher(Searcher searcher) {
        this.searcher = searcher;
    }

    /**
     * Call this function to start searching
     * @param text : the keywords to search
     */
    public void search(String text) {
        // The stored keywords alone decide isSearching; a null or empty text leaves search mode.
        keywords = text;
        if(searcher != null) {
            searchedItems.clear();
            //preform search
            for(int i = 0; i < allTtems.size(); i++) {
                // search only in row items
                if(types.get(i) == TYPE_ROW) {
                    // Headers are never matched, so results contain rows only.
                    if (searcher.itemMatch(allTtems.get(i), text)) {
                        searchedItems.add(allTtems.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }
        else {
            Log.e("BaseGroupListAdapter", "Searcher object is required to search");
        }
    }
}

/*
 * Builds a tag filter screen from three row kinds: selectable tag chips (type 0), section titles
 * (type 1) and a status radio group (type 2). toggleTag flips a chip's name in selectedTags and
 * redraws the list, and bindTagItem colours chips from that set. The radio group writes
 * statusFilter from its listener. getStatusParam and getSelectedTags expose both choices to the
 * caller.
 */
package com.drateza.comic.ui.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.drateza.comic.model.Tag;
import com.drateza.comic.ui.adapter.item.DataItemPackage;
import com.drateza.comic.log.Logger;
import com.drateza.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TagAdapter extends DecoratedMultiAdapter {

  /**
   * Holds tag names, so tags that share a name are selected and cleared together.
   */
  private Set<String> selectedTags = new HashSet<>();
  // 1: all, 2: completed, 3: on going
  private int statusFilter;

  public TagAdapter() {
    super(new ArrayList<>());
    addItemType(0, R.layout.tag_item);
    addItemType(1, R.layout.tag_title);
    addItemType(2, R.layout.tag_status);
  }

  @Override
  public RecyclerView.ItemDecoration createItemDecoration() {
    return null;
  }

  /**
   * Only tag rows change the selection, but the whole list is redrawn either way.
   */
  public void toggleTag(int position) {
    DataItemPackage item = (DataItemPackage) getItem(position);
    if (item.getItemType() == 0) {
      Tag tag = (Tag)item.getData();
      if (selectedTags.contains(tag.name)) {
        selectedTags.remove(tag.name);
      } else {
        selectedTags.add(tag.name);
      }
    }
    notifyDataSetChanged();
  }

  protected void bindTagItem(BaseViewHolder holder, DataItemPackage item) {
    CharSequence data;
    switch (item.getItemType()) {
      case 0:
        Tag tag = (Tag) item.getData();
        CardView cardView = holder.getView(R.id.tag_container);
        int color = cardView.getResources().getColor(R.color.black_15);
        // Selected tags get the theme colour and the rest the light black background.
        cardView.setCardBackgroundColor(selectedTags.contains(tag.name) ?
          cardView.getResources().getColor(R.color.theme_color)
          : color);
        data = tag.name;
        break;
      case 1:
        data = (CharSequence) item.getData();
        break;
      // Status rows keep their radio group state and get no text.
      default:
        return;
    }
    holder.setText(R.id.name, data);
  }

  /**
   * Returns null, meaning no status restriction, for 1, for the initial 0 and for any other value.
   */
  public String getStatusParam() {
      switch (statusFilter) {
          case 1:
              return null;
          case 2:
              return "Completed";
          case 3:
              return "OnGoing";
      }
      return null;
  }

  /**
   * Returns the adapter's own set, so later toggles show up in it, and changes the caller makes
   * affect which chips are drawn as selected.
   */
  public Set<String> getSelectedTags() {
    return selectedTags;
  }

  @Override
  protected void convert(BaseViewHolder holder, Object obj) {
    bindTagItem(holder, (DataItemPackage) obj);
  }

  @Override
  protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
    switch (viewType) {
        case 1:
            // Title rows have their container disabled, so they are not treated as selectable
            // chips.
            holder.getView(R.id.container).setEnabled(false);
            break;
        case 2:
            RadioGroup status = holder.getView(R.id.status);
            // The listener is installed once per created holder. A checked id other than the three
            // buttons, such as -1 when the group is cleared, leaves statusFilter unchanged.
            status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (checkedId == R.id.all) {
                        statusFilter = 1;
                    } else if (checkedId == R.id.completed) {
                        statusFilter = 2;
                    } else if (checkedId == R.id.on_going) {
                        statusFilter = 3;
                    }
                    Logger.debug(TagAdapter.class.getSimpleName(), "checked id = %s", checkedId);
                }
            });
            break;
    }
    return holder;
  }
}

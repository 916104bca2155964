/*
 * Keeps the buttons in the order they were added. A click on any button goes through check, which
 * sets that button and clears every other one. getSelectedRb reports the first checked button.
 * selected_type and selected_id must be set before the buttons are added, because each button is
 * compared with them only once, when it is added.
 */
package devTools;

import android.view.View;
import android.widget.RadioButton;

import com.biz.dataManagement.PTComboElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice among radio buttons that sit in different layouts (a RadioGroup only works for its
 * direct children). Each button's tag is [type code, PTComboElement]; a button added with the
 * same type and id as selected_type/selected_id starts checked, so a reopened filter shows the
 * last choice.
 */
public class GRadioGroup {
    /**
     * Compared with the tag's first element through String.valueOf, so a numeric type code matches
     * its text.
     */
    public String selected_type = "";
    public String selected_id = "";

    private final List<RadioButton> radios = new ArrayList<>();

    public void addRadioButton(final RadioButton rb) {
        radios.add(rb);
        // Preselecting never clears the others; if two buttons match, both start checked and
        // getSelectedRb returns the earlier one.
        rb.setChecked(isLastSelected(rb));
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(rb);
            }
        });
    }

    /**
     * Leaves selected_type and selected_id as they are, so buttons added later can still start
     * checked.
     */
    public void uncheckAll() {
        for (RadioButton rb : radios) {
            rb.setChecked(false);
        }
    }

    public RadioButton getSelectedRb() {
        for (RadioButton rb : radios) {
            if (rb.isChecked()) {
                return rb;
            }
        }
        return null;
    }

    private void check(RadioButton selected) {
        for (RadioButton rb : radios) {
            // Compares references, so only the very button clicked stays checked.
            rb.setChecked(rb == selected);
        }
    }

    private boolean isLastSelected(RadioButton rb) {
        // An empty id means no earlier choice; a button whose tag is not a List never starts
        // checked.
        if (selected_id == null || selected_id.isEmpty() || !(rb.getTag() instanceof List)) {
            return false;
        }
        List<?> tag = (List<?>) rb.getTag();
        // E.g. the tag ["2", element with id "17"] matches selected_type "2" and selected_id "17".
        return tag.size() > 1 && tag.get(1) instanceof PTComboElement
                && String.valueOf(tag.get(0)).equals(selected_type)
                && selected_id.equals(((PTComboElement) tag.get(1)).getId());
    }
}

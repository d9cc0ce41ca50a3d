/*
 * A menu row that acts either as a plain button (simple) or as a label followed by a value taken
 * from a string array. The value row is either a two-state On/Off toggle or a list of options.
 * Non-toggle rows also build a sub-menu: a MenuList holding one simple MenuOption per option, and
 * each of those reports back to this object as its MenuCallback. Picking one of them sets
 * selected, asks the listener to reopen parentMenu and reports the change. Options above maxIndex
 * are marked with an arrow icon, and keys reach the row through onAction.
 */
import javax.microedition.lcdui.Graphics;

public class MenuOption implements MenuElement, MenuCallback {

    private String[] options;
    /**
     * Index into options; for toggles 0 means On and 1 means Off.
     */
    protected int selected;
    /**
     * Options above this index get arrow icon 8, both in the row and in the sub-menu entries.
     */
    private int maxIndex;

    protected String label;

    private MenuCallback listener;

    private MenuList subMenu = null, parentMenu = null;

    private boolean toggle;

    /**
     * Set when key 1 activates a non-toggle row; consumePressed clears it.
     */
    private boolean pressed = false;

    private String valueText;

    private Micro owner = null;

    private MenuOption[] subItems = null;

    /**
     * Used by simple buttons only: whether to draw an icon before the label, and which one (icon 8
     * when arrowLeft is set, otherwise icon 9).
     */
    private boolean showArrows;
    private boolean arrowLeft;
    private boolean simple;

    public MenuOption(String label, int index,
                      MenuCallback listener, String options[],
                      boolean toggleOption, Micro owner, MenuList parentMenu,
                      boolean simpleButton) {
        this.owner = owner;

        // Simple buttons keep the label as given and skip options, value text and sub-menu, so
        // those fields stay null.
        if (simpleButton) {
            // Simple button
            simple = true;
            this.label = label;
            this.listener = listener;
            arrowLeft = true;
            showArrows = false;
            return;
        }

        simple = false;

        // Value rows show the label with a colon before the value.
        this.label = label + ":";
        this.selected = index;
        this.listener = listener;

        this.options = options;
        // Without an options array, a toggle gets On/Off and any other row a single empty option.
        if (this.options == null)
            this.options = toggleOption ? new String[] {"On", "Off"} :
                           new String[] {""};

        maxIndex = this.options.length - 1;

        toggle = toggleOption;

        // setSelected wraps an index out of range: past the end becomes 0, and below 0 becomes the
        // last option.
        setSelected(index);

        // Toggle text is chosen from index directly: 1 gives Off, and any other value gives On.
        if (toggleOption)
            if (index == 1)
                valueText = "Off";
            else
                valueText = "On";
        else {
            // parentMenu is stored only for non-toggle rows, because only they build a sub-menu
            // and reopen the parent after a pick.
            this.parentMenu = parentMenu;

            updateValueText(); 
            buildSubMenu();
        }
    }

    public void setArrows(boolean showArrows, boolean arrowLeft) {
        this.showArrows = showArrows;
        this.arrowLeft = arrowLeft;
    }

    public void setOptions(String[] options) {
        this.options = options;

        // Clamps selected and maxIndex to the new length, then rebuilds the value text and the
        // sub-menu.
        if (selected > this.options.length - 1)
            selected = this.options.length - 1;

        if (maxIndex > this.options.length - 1)
            maxIndex = this.options.length - 1;

        updateValueText(); 
        buildSubMenu();
    }

    public void buildSubMenu() {
        // The sub-menu is titled with the colon-suffixed label and uses parentMenu as its parent,
        // so parentMenu needs to be set before this runs.
        subMenu = new MenuList(label, owner, parentMenu, null);
        subItems = new MenuOption[options.length];

        for (int i = 0; i < subItems.length; i++) {
            // Entries beyond maxIndex get a left arrow; every entry calls back into this option's
            // valueChanged.
            if (i > maxIndex) {
                subItems[i] = new MenuOption(options[i], 0, this, null, false,
                                             owner, parentMenu, true);
                subItems[i].setArrows(true, true);
            } else
                subItems[i] = new MenuOption(options[i], 0, this, null, false,
                                             owner, parentMenu, true);
            subMenu.addItem(subItems[i]);
        }
    }

    public void setParentMenu(MenuList menu) {
        parentMenu = menu;
    }

    public void setLabel(String label) {
        if (simple)
            this.label = label;
        else
            this.label = label + ":";
    }

    public boolean isSelectable() {
        return true;
    }

    public void onAction(int action) {
        // A simple button reacts only to key 1.
        if (simple) {
            if (action == 1)
                listener.valueChanged(this);
        } else {
            switch (action) {

            case 1:
                // Key 1 flips a toggle between 0 and 1 and reports it; on other rows it only sets
                // pressed and reports.
                if (toggle) {
                    selected++;
                    if (selected > 1)
                        selected = 0;
                    if (selected == 1)
                        valueText = "Off";
                    else
                        valueText = "On";
                    listener.valueChanged(this);
                } else {
                    pressed = true;
                    listener.valueChanged(this);
                }
                break;

            case 2:
                // Key 2 turns a toggle On and key 3 turns it Off; only an actual change is
                // reported.
                if (toggle) {
                    if (selected == 1) {
                        selected = 0;
                        valueText = "On";
                        listener.valueChanged(this);
                    }
                } else {
                    // Moves to the next option and reports only when it actually moved; at the
                    // last option it stays put.
                    selected++;
                    if (selected > options.length - 1)
                        selected = options.length - 1;
                    else
                        listener.valueChanged(this);
                    updateValueText(); 
                }
                break;

            case 3:
                if (toggle) {
                    if (selected == 0) {
                        selected = 1;
                        valueText = "Off";
                        listener.valueChanged(this);
                    }
                } else {
                    // Moves to the previous option, clamped at 0, and reports only an actual move.
                    selected--;
                    if (selected < 0)
                        selected = 0;
                    else {
                        updateValueText(); 
                        listener.valueChanged(this);
                    }
                    updateValueText(); 
                }
            }
        }
    }

    private void updateValueText() {
        valueText = options[selected];
    }

    public void paintItem(Graphics g, int y, int xOffset) {
        if (simple) {
            if (!showArrows)
                g.drawString(label, xOffset, y, g.LEFT|g.TOP);
            else {
                // With arrows shown, the label shifts right by icon 8's width plus 3, and the icon
                // is centred on the font height.
                g.drawString(label,
                             xOffset +
                             GameScreen.iconWidths[8] +
                             3, y, g.LEFT|g.TOP);
                if (arrowLeft)
                    owner.display.drawIcon(g, 8, xOffset,
                                           y - GameScreen.iconHeights[8] /
                                           2 +
                                           g.getFont().getHeight() / 2);
                else
                    owner.display.drawIcon(g, 9, xOffset,
                                           y -
                                           GameScreen.iconHeights[9] /
                                           2 +
                                           g.getFont().getHeight() / 2);
            }
        } else {
            int tempX = xOffset;

            g.drawString(label, tempX, y, g.LEFT|g.TOP);

            tempX += g.getFont().stringWidth(label);
            // A selection above maxIndex on a non-toggle row gets icon 8 between the label and the
            // value.
            if (selected > maxIndex && !toggle) {
                owner.display.drawIcon(g, 8, tempX + 1,
                                       y -
                                       GameScreen.iconHeights[8] /
                                       2 + g.getFont().getHeight() / 2);
                tempX +=
                        GameScreen.iconWidths[9] + 1;
            }

            tempX += 2;

            g.drawString(valueText, tempX, y, g.LEFT|g.TOP);
        }
    }

    public void setMaxIndex(int index) {
        // Clamped to the last option, after which the sub-menu's arrow marks are refreshed to
        // match.
        maxIndex = index;

        if (maxIndex > options.length - 1)
            maxIndex = options.length - 1;

        // Update sub menu arrows if applicable
        if (subMenu != null)
            for (int i = 0; i < subItems.length; i++)
                if (i > maxIndex)
                    subItems[i].setArrows(true, true);
                else
                    subItems[i].setArrows(false, false);
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    /**
     * Returns the highest option index, which is one less than the number of options.
     */
    public int getOptionCount() {
        return options.length - 1;
    }

    public String[] getOptions() {
        return options;
    }

    public void setSelected(int n) {
        selected = n;
        if (selected > options.length - 1)
            selected = 0;
        if (selected < 0)
            selected = options.length - 1;
        updateValueText(); 
    }

    public int getSelectedIndex() {
        return selected;
    }

    public MenuList getSubMenu() {
        return subMenu;
    }

    public void open(MenuList menu, boolean isDown) {}

    public void onHide() {}

    /**
     * Called by a sub-menu entry: it finds which entry by identity, selects that option, then asks
     * the listener to reopen parentMenu before reporting the change.
     */
    public void valueChanged(MenuElement menuItem) {
        // Set index for list
        for (int i = 0; i < subItems.length; i++)
            if (menuItem == subItems[i]) {
                selected = i;
                updateValueText(); 
                break;
            }

        listener.open(parentMenu, true);
        listener.valueChanged(this);
    }

    public MenuOption[] getSubItems() {
        return subItems;
    }

    /**
     * Returns true once per activation and clears the flag, so each press is handled once.
     */
    public boolean consumePressed() {
        if (pressed) {
            pressed = false;
            return true;
        }
        return pressed;
    }
}

/*
 * Fixed coordinates and sizes for the main shop screen and the ShopMenu slots on a 320 by 240
 * area. The layout has two header rows, a 6 by 6 grid, a right-hand panel, a column of side
 * buttons, the player inventory and an input box.
 */
package com.example.globalshop.core.menu;

public final class ShopLayout {
    public static final int GUI_WIDTH = 320, GUI_HEIGHT = 240;
    public static final int ROW_A_Y = 6, FIELD_H = 16, SEARCH_X = 8, SEARCH_W = 70;
    /**
     * Stepping by SORT_STEP from SORT_X gives 82, 126, 170 and so on, with each control 42 wide
     * and a gap of 2 between them.
     */
    public static final int SORT_X = 82, SORT_W = 42, SORT_STEP = 44, BALANCE_RIGHT = 312, BALANCE_MAX_W = 94, BALANCE_BADGE_GAP = 6;
    public static final int ROW_B_Y = 24, TAB_H = 16;
    public static final int TAB_MARKET_X = 8, TAB_MARKET_W = 46, TAB_MINE_X = 58, TAB_MINE_W = 68;
    public static final int TAB_SELL_X = 130, TAB_SELL_W = 44, PAGE_PREV_X = 186, PAGE_BTN_W = 14;
    public static final int PAGE_TEXT_X = 204, PAGE_NEXT_X = 246, REFRESH_X = 268, REFRESH_W = 44;
    public static final int SEPARATOR_Y = 42, STATUS_BANNER_Y = 44, STATUS_BANNER_H = 14;
    /**
     * Six cells of 18 starting at GRID_X 8 end at 116, which leaves 6 before PANEL_X 122.
     */
    public static final int GRID_X = 8, GRID_Y = 46, CELL = 18, COLS = 6, ROWS = 6;
    public static final int PANEL_X = 122, PANEL_Y = 46, PANEL_W = 190, PANEL_H = 110, P_X = PANEL_X + 4;
    public static final int P_NAME_Y = PANEL_Y + 1, P_ENCH_Y = PANEL_Y + 12, P_SELLER_Y = PANEL_Y + 23, P_PRICE_Y = PANEL_Y + 34;
    public static final int P_STOCK_Y = PANEL_Y + 45, P_TIME_Y = PANEL_Y + 56, P_QTY_Y = PANEL_Y + 67, P_TOTAL_Y = PANEL_Y + 84;
    public static final int P_BUTTON_Y = PANEL_Y + 94, P_BUTTON_H = 16, P_ICON_X = P_X, P_ICON_Y = PANEL_Y - 1, P_ICON_SIZE = 16;
    public static final int P_QTY_MINUS_X = 168, P_QTY_BOX_X = 188, P_QTY_BOX_W = 40, P_QTY_PLUS_X = 232, P_QTY_BTN_W = 16;
    public static final int P_WIDE_BUTTON_W = PANEL_W - 10;
    /**
     * Each label Y is 2 below its field Y; for example, the F1 label is at 70 and the F1 field is
     * at 68.
     */
    public static final int F1_LABEL_Y = PANEL_Y + 24, F1_Y = PANEL_Y + 22, F2_LABEL_Y = PANEL_Y + 40, F2_Y = PANEL_Y + 38;
    public static final int F3_LABEL_Y = PANEL_Y + 56, F3_Y = PANEL_Y + 54, FIELD_H_SMALL = 14, FIELD_X = 170;
    public static final int FIELD_W = 140, FIELD_STOCK_W = 58, ALT_LABEL_X = 232, ALT_X = 266, ALT_W = 44, HINT_Y = PANEL_Y + 74;
    public static final int SELL_HINT1_Y = PANEL_Y + 2, MINE_RESTOCK_X = PANEL_X + 4, MINE_RESTOCK_W = 42;
    /**
     * These buttons run left to right: restock 126 to 168, save 171 to 201, unlist 204 to 240 and
     * unlist all 243 to 303.
     */
    public static final int MINE_SAVE_X = 171, MINE_SAVE_W = 30, MINE_UNLIST_X = 204, MINE_UNLIST_W = 36;
    public static final int MINE_UNLIST_ALL_X = 243, MINE_UNLIST_ALL_W = 60;
    public static final int SELL_BUTTON_W = 140, SIDE_X = 8, SIDE_W = 68, SIDE_H = 8, SIDE_PITCH = 8;
    /**
     * Side buttons step by SIDE_PITCH 8, from 158 for ranking to 230 for the pager.
     */
    public static final int RANKING_BUTTON_Y = 158, TRADE_LOG_BUTTON_Y = 166, BLACKLIST_BUTTON_Y = 174;
    public static final int MAILBOX_BUTTON_Y = 182, AUCTION_BUTTON_Y = 190, CHECKIN_BUTTON_Y = 198, TELEPORT_BUTTON_Y = 206;
    public static final int PVP_BUTTON_Y = 214, BANK_BUTTON_Y = 222, PAGER_BUTTON_Y = 230, PAGER_HALF_W = 33;
    /**
     * The two pager halves span 8 to 41 and 43 to 76, which together cover SIDE_X 8 plus SIDE_W
     * 68.
     */
    public static final int PAGER_BACK_X = 8, PAGER_FORWARD_X = 43, COLUMN_PAGES = 2;
    public static final int PAGE2_X = 8, PAGE2_Y = 10, PAGE2_COLS = 4, PAGE2_ROWS = 8, PAGE2_CELL_W = 75, PAGE2_CELL_H = 26;
    public static final int BLOCK_ADD_X = 126, BLOCK_ADD_W = 86, BLOCK_REMOVE_X = 216, BLOCK_REMOVE_W = 90;
    /**
     * ShopMenu places three inventory rows at 160, 178 and 196 using CELL 18, and the hotbar at
     * 218. These columns run from 79 to 241, just left of INPUT_BOX_X 248.
     */
    public static final int INVENTORY_X = 79, INVENTORY_Y = 160, HOTBAR_Y = 218;
    public static final int INPUT_X = 254, INPUT_Y = 178, INPUT_BOX_X = 248, INPUT_BOX_Y = 162, INPUT_BOX_W = 64, INPUT_BOX_H = 40;
    public static final int INPUT_LABEL_Y = 166, TRADE_BUTTON_X = 248, TRADE_BUTTON_Y = 208, TRADE_BUTTON_W = 64, TRADE_BUTTON_H = 16;
    public static final int TITLE_BUTTON_X = 248, TITLE_BUTTON_Y = 224, TITLE_BUTTON_W = 64, TITLE_BUTTON_H = 16;
    private ShopLayout() {}
}

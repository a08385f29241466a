package com.lanririo.guimi.ui;

/** A goods page (extras "goods_id", "goods_fight_id"). */
public class TreasureDetailActivity extends BaseActionBarActivity {
}

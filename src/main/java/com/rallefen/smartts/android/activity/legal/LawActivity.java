/*
 * Has no layout of its own: it immediately starts the law item list with category FLFG and kind
 * "0", then finishes so back navigation from the list skips this page.
 */
package com.rallefen.smartts.android.activity.legal;

import android.content.Intent;
import android.os.Bundle;

import com.rallefen.smartts.android.activity.BaseActivity;

/**
 * 工商法律法规：打开法律法规类（kind 0）的条目列表
 */
public class LawActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LawItemActivity.class);
        intent.putExtra("category", "FLFG");
        intent.putExtra("kind", "0");
        startActivity(intent);
        finish();
    }
}

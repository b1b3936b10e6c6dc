/*
 * Collects a search text and a search kind (works or services) and opens SearchListActivity with
 * them as the TYPE and STR extras. onCheckedChanged records the kind in search_type. The OK button
 * refuses to continue while the text is empty or no kind is picked, and clears the input after
 * launching.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hs8090.ssm.R;

/**
 * 搜索界面
 */
public class SearchWorksAct extends BaseDialogAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Extra keys shared with SearchListActivity, which reads them back in its initView.
     */
    public static final String TYPE = "search_type";
    public static final String STR = "search_str";

    private RadioButton rbServ;
    private RadioButton rbWork;
    private RadioGroup rg;

    private EditText etSearch;
    private TextView tvOk;


    /**
     * -1 means no kind chosen yet, and it blocks the search until a radio button is checked.
     */
    private int search_type = -1;//0为作品，1为服务



    @Override
    public int getLayoutId() {
        return R.layout.act_search_list;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void confRsult(Message msg) {

    }

    @Override
    public void switchImage(int index) {

    }

    @Override
    public void backClick(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:

                String searchStr = etSearch.getText().toString();
                // The text is not trimmed, so input made only of spaces passes this check.
                if (searchStr == null || "".equals(searchStr)) {
                    toastShort("请输入要搜索的内容", true);
                    break;
                }
                if (search_type == -1) {
                    toastShort("请选择要搜索的类别", true);
                    break;
                }

                Intent goSearchList = new Intent(mContext, SearchListActivity.class);
                goSearchList.putExtra(TYPE, search_type);
                goSearchList.putExtra(STR, searchStr);
                startActivity(goSearchList);
                // Clears the field after launching, so returning here shows an empty box while the
                // chosen kind stays selected.
                etSearch.setText("");
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setActionBGDraw(R.drawable.actionbar);
        setTitleMSG("搜索");
        setRightGone();

        rbServ = (RadioButton) findViewById(R.id.rb_serv);
        rbWork = (RadioButton) findViewById(R.id.rb_work);
        rg = (RadioGroup) findViewById(R.id.rg);
        etSearch = (EditText) findViewById(R.id.et_search);
        tvOk = (TextView) findViewById(R.id.tv_ok);

        tvOk.setOnClickListener(this);
        rg.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Matches on the buttons' ids, so the order of the buttons in the group does not matter. A
        // checkedId that matches neither button, such as -1 when the group is cleared, keeps the
        // previous kind.
        if (rbWork.getId() == checkedId) {
            search_type = 0;
        } else if (rbServ.getId() == checkedId) {
            search_type = 1;
        }
    }


}

/*
 * Shows the phone's contacts as a list to pick from. onCreate wires the back button, the adapter
 * and the side-bar letters. It then loads contacts at once when READ_CONTACTS is already granted,
 * or requests it and loads from onRequestPermissionsResult. loadContacts reads name and number
 * from the contacts provider, normalises numbers with toMobile, drops blanks and duplicates, then
 * sorts mDatas and refreshes the adapter. mTvNull serves as the message for both a denied
 * permission and an empty result.
 */
package com.fenvivia.android.ui.fragment.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.adpater.AddressBookListAdapter;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.entity.InterviewerBean;
import com.fenvivia.android.weiget.pmweiget.SideBar;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 从手机通讯录选一位联系人作为面试官：按姓名拼音首字母排序分组，侧边字母栏跳转。
 * 点中的联系人（姓名、手机号）以 "interviewerBean" 和结果码 10 交回 AddInterviewerActivity。
 */
public class AddressBookListActivity extends BaseAction {
    /**
     * Request code checked in onRequestPermissionsResult, so only the answer to the contacts
     * request is handled there.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    private ImageView mIvBack;
    private ListView mListView;
    private SideBar mSideBar;
    private TextView mTvNull;
    /**
     * Filled in place by loadContacts and never reassigned; it is the list object handed to the
     * adapter in onCreate.
     */
    private ArrayList<InterviewerBean> mDatas = new ArrayList<>();
    private AddressBookListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_list);
        mIvBack = (ImageView) findViewById(R.id.iv_ab_back);
        mListView = (ListView) findViewById(R.id.lv_ab);
        mSideBar = (SideBar) findViewById(R.id.side_ab_bar);
        mTvNull = (TextView) findViewById(R.id.tv_ab_null);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter must exist before loadContacts runs, since loadContacts calls
        // notifyDataSetChanged on it and onCreate may call loadContacts directly below.
        mAdapter = new AddressBookListAdapter(this, mDatas);
        mAdapter.setOnItemClickListener(new AddressBookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, InterviewerBean item) {
                Intent intent = new Intent();
                intent.putExtra("interviewerBean", item);
                setResult(10, intent);
                finish();
            }
        });
        mListView.setAdapter(mAdapter);

        mSideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {
            @Override
            public void onSelectStr(int index, String selectStr) {
                // A -1 from the adapter leaves the list scrolled where it is; setSelection is only
                // called for real positions.
                int position = mAdapter.getPositionForSection(selectStr);
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });

        // Contacts load immediately when access is already granted; otherwise loading waits for
        // the answer to the request below.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // An empty grantResults array, as when the permission dialog is cancelled, counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                mTvNull.setText("没有读取通讯录的权限");
                mTvNull.setVisibility(View.VISIBLE);
                TSnackbar.make(getWindow().getDecorView(), "请允许读取通讯录", -1, 0)
                        .setPromptThemBackground(Prompt.ERROR).show();
            }
        }
    }

    /**
     * 读出通讯录里每个联系人的每个号码（同名同号只取一次），按拼音排序后显示。
     */
    private void loadContacts() {
        // Clearing first keeps a repeated load from duplicating rows.
        mDatas.clear();
        Set<String> seen = new HashSet<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            try {
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(nameIndex);
                    String mobile = toMobile(cursor.getString(numberIndex));
                    // Numbers with no digits at all, such as a blank or symbols-only entry, are
                    // dropped.
                    if (mobile.length() == 0) {
                        continue;
                    }
                    // A contact without a usable name is listed under its number, e.g. a null name
                    // with number 13812345678 shows as 13812345678.
                    if (name == null || name.trim().length() == 0) {
                        name = mobile;
                    }
                    // The set key joins name and number with a newline, so the same person stored
                    // twice as 138-1234-5678 and +86 13812345678 yields one row, because both
                    // normalise to 13812345678.
                    if (!seen.add(name + "\n" + mobile)) {
                        continue;
                    }
                    InterviewerBean bean = new InterviewerBean();
                    bean.setUserName(name.trim());
                    bean.setMobile(mobile);
                    mDatas.add(bean);
                }
            } finally {
                cursor.close();
            }
        }
        // Sorting relies on InterviewerBean's own ordering; it runs after the cursor is closed and
        // before the adapter is told to redraw.
        Collections.sort(mDatas);
        mAdapter.notifyDataSetChanged();
        if (mDatas.isEmpty()) {
            mTvNull.setText("通讯录里没有联系人");
            mTvNull.setVisibility(View.VISIBLE);
        } else {
            mTvNull.setVisibility(View.GONE);
        }
    }

    /**
     * 号码只留数字，去掉国家码 86，如 "+86 138-1234-5678" 得 "13812345678"。
     */
    private String toMobile(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        // Only a 13-digit string starting with 86 is cut, so an 11-digit 86123456789 keeps its
        // leading 86, and a 15-digit 008613812345678 is returned unchanged.
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }
}

/*
 * Item click listener on SelectAccountActivity's student list. The activity's type chooses between
 * joining a class and binding a relation for the clicked student.
 */
package com.jalvitro.parent.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalvitro.parent.util.LogUtil;

class SelectAccountItemClickListener implements AdapterView.OnItemClickListener {
    final SelectAccountActivity activity;

    SelectAccountItemClickListener(SelectAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // type must be non-null, and any value other than "create" takes the binding path.
        // position indexes activity.students directly, so that list must be in adapter order.
        if(activity.type.equals("create")){
            LogUtil.log(getClass(), "开始加入班级.........");
            activity.requestJoinClass(activity.students.get(position).studentId, "1", "0");
        }else{
            LogUtil.log(getClass(), "开始绑定关系.........");
            activity.requestBindParent(activity.students.get(position).studentId, "1");
        }
    }
}

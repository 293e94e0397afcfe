/*
 * Connects HuangliModernActivity to its layout. The constructor assigns the three bound view
 * fields and gives each of the seven tab views a click listener that forwards to the activity's
 * onClick. The tab views are kept in fields so unbind can later detach their listeners. unbind
 * also clears the activity's view fields, and it can be called only once.
 */
package com.rallevel.calendar.huangli;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallevel.calendar.R;

public class HuangliModernActivity_ViewBinding implements Unbinder {
    private HuangliModernActivity target;

    private View yijiView;
    private View chongshaView;
    private View wuxingView;
    private View taishenView;
    private View pzbjView;
    private View xingxiuView;
    private View shiershenView;

    public HuangliModernActivity_ViewBinding(HuangliModernActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType fails if the layout lacks the id or the view has a different
        // type; the string names the field in that error.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.rightMenuLayout = Utils.findRequiredViewAsType(source, R.id.right_menu_layout, "field 'rightMenuLayout'", LinearLayout.class);
        target.backBt = Utils.findRequiredViewAsType(source, R.id.back_bt, "field 'backBt'", ImageView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.yiji_item, "method 'onClick'");
        this.yijiView = view;
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives before the previous
        // one has been handled. doClick passes the tapped view on, so onClick can switch on its
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.chongsha_item, "method 'onClick'");
        this.chongshaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.wuxing_item, "method 'onClick'");
        this.wuxingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.taishen_item, "method 'onClick'");
        this.taishenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.pzbj_item, "method 'onClick'");
        this.pzbjView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.shiershen_item, "method 'onClick'");
        this.shiershenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.xingxiu_item, "method 'onClick'");
        this.xingxiuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled first, so a second call throws
        // instead of clearing the bindings twice.
        HuangliModernActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;
        target.rightMenuLayout = null;
        target.backBt = null;

        // Removing the listener stops the view from holding the activity through the forwarding
        // listener.
        this.yijiView.setOnClickListener(null);
        this.yijiView = null;

        this.chongshaView.setOnClickListener(null);
        this.chongshaView = null;

        this.wuxingView.setOnClickListener(null);
        this.wuxingView = null;

        this.taishenView.setOnClickListener(null);
        this.taishenView = null;

        this.pzbjView.setOnClickListener(null);
        this.pzbjView = null;

        this.shiershenView.setOnClickListener(null);
        this.shiershenView = null;

        this.xingxiuView.setOnClickListener(null);
        this.xingxiuView = null;
    }
}

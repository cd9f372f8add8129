package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import cn.zenrevik.base.util.NullableViewUtil;
import cn.zenrevik.kwmusiccar.R;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.mod.skin.SkinMgr;

/**
 * 关于我们
 */
public class CheckUpdateFragment extends BaseKuwoFragment {

    /**
     * Assigned in onViewCreated and set to the fixed page title; nothing else in this class reads
     * it.
     */
    private TextView titleView;

    public CheckUpdateFragment() {
        setTitleLayoutId(R.layout.fragment_title_noaction);
        setContentLayoutId(R.layout.fragment_check_update);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();



    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the skin manager's drawable, so the page background follows the current skin rather
        // than a fixed resource.
        NullableViewUtil.setBackground(SkinMgr.getInstance().getDrawable(R.drawable.start_diagram_icon_deep), getBackgroundView());
        TextView backView = view.findViewById(R.id.tv_icon_back);
        // The back view is optional in the layout; without it the page simply has no back action.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finds the NavController from the clicked view and returns to the previous
                    // destination.
                    Navigation.findNavController(view).navigateUp();
                }
            });
        }

        //设置检测更新按钮
        TextView checkUpdate = view.findViewById(R.id.check_update);
        // The button's background and text colour both come from SkinMgr, so they change with the
        // active skin.
        checkUpdate.setBackground(SkinMgr.getInstance().getDrawable(R.drawable.btn_batch_operation_add_selector));
        checkUpdate.setTextColor(SkinMgr.getInstance().getColor(R.color.version_text_color));
        //设置版权内容
        TextView bottomTextView = view.findViewById(R.id.tv_content);
        bottomTextView.setText("版权所有：示例软件工作室\n问题和反馈：QQ123456789");
        //设置版本号
        TextView serviceVersionView = view.findViewById(R.id.version);
        serviceVersionView.setText("当前版本：6.0.1.0");
        //设置渠道号
        TextView mTextViewChannel = view.findViewById(R.id.channel);
        mTextViewChannel.setText("渠道号：example");
        //设置 title
        titleView = view.findViewById(R.id.text_title);
        titleView.setText("关于我们");
    }

}

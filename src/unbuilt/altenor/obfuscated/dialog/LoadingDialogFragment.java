/*
 * Shows a title-less loading dialog whose message text is passed through fragment arguments.
 * newInstance stores the text only when it is non-empty, and onCreateView reads it back and writes
 * it into the layout's content view. With no text, the layout's own content is left as it is.
 */
package altenor.obfuscated.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.daikeapp.support.R;

/**
 * 读取进度对话框
 * <br>{@link LoadingDialogFragment#newInstance(String)}
 * <br>布局：{@link R.layout#dk__fragment_load}
 */
public class LoadingDialogFragment extends DialogFragment {

    private View rootView;
    private String loadContent;

    /**
     * 在需要读取进度的时候
     * @param loadContent 需要显示的读取进度的text，为空时不传递
     * @return DialogFragment
     */
    public static LoadingDialogFragment newInstance(final String loadContent) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        // Null or empty text is left out of the bundle, so getString later returns null and the
        // text view is not touched.
        if (!TextUtils.isEmpty(loadContent)) {
            args.putString("load_content", loadContent);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void updateContentText() {
        if (!TextUtils.isEmpty(loadContent)) {
            // rootView must already be inflated, so this runs only from onCreateView after
            // inflation.
            TextView contentView = (TextView) rootView.findViewById(R.id.dk__frag_load_content);
            contentView.setText(loadContent);
        }
    }

    /**
     * Window features must be requested before content is added, which is why the title is removed
     * before the layout is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去掉 dialog 的标题栏
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 加载布局
        rootView = inflater.inflate(R.layout.dk__fragment_load, container);
        // 获得 fragment 传递过来的 content
        Bundle arguments = getArguments();
        if (arguments != null) {
            loadContent = arguments.getString("load_content");
        }
        updateContentText();
        return rootView;
    }

}

/*
 * Shows the privacy consent dialog: it inflates its layout, turns three bracketed titles in a
 * fixed sentence into green, tappable links that open web pages through H5Activity, and fills a
 * list with fixed notice paragraphs. The agree and disagree buttons each dismiss the dialog and
 * then run the matching callback held in a public field. Those fields are filled only by the
 * two-argument constructor, so a dialog built with the no-argument constructor needs both set
 * before either button is tapped.
 */
package cn.quariza.task.components;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.quariza.task.R;
import cn.quariza.task.pages.H5Activity;

public class PrivacyDialogFragment extends DialogFragment {
    /**
     * Run after the dialog is dismissed by the agree button; it must be non-null by then, or the
     * click throws a NullPointerException.
     */
    public Callback agree;
    public Callback disAgree;

    /** For the fragment framework, which recreates the dialog; the host sets the callbacks again. */
    public PrivacyDialogFragment() {
    }

    public PrivacyDialogFragment(Callback agree, Callback disAgree) {
        this.agree = agree;
        this.disAgree = disAgree;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The return value of the superclass call is discarded; the view shown is the one inflated
        // below.
        super.onCreateView(inflater, container, savedInstanceState);
        // Passes false for attachToParent because the dialog framework adds the returned view
        // itself; attaching here as well would give the view two parents.
        View v = inflater.inflate(R.layout.user_privacy_dialog, container, false);
        initView(v);
        return v;
    }

    public void initView(View v) {
        TextView subTitle = v.findViewById(R.id.sub_title);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        String text = "欢迎您使用星桥远程工作平台APP,请您 充分阅读《法律声明》、《个人信息保护政策》和《用户协议》。";
        spannable.append(text);

        ClickableSpan policy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                H5Activity.jumpToH5Page(getActivity(), "法律声明","https://h5.app.example/webview/policy-statement");
            }
        };
        // Offsets are hard-coded against the string above: index 24 is the first 《 and the end
        // index 30 is exclusive, so the span covers 《法律声明》 at indices 24–29. Any edit to the text
        // must move all of these offsets.
        spannable.setSpan(policy, 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan selfInformationPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                H5Activity.jumpToH5Page(getActivity(), "个人信息保护政策","https://h5.app.example/webview/personal-information-protect_seller");
            }
        };
        // Indices 31–40 are 《个人信息保护政策》, with 、 at 30 left out.
        spannable.setSpan(selfInformationPolicy, 31, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                H5Activity.jumpToH5Page(getActivity(), "用户协议","https://h5.app.example/webview/user-agreement");
            }
        };
        // Indices 42–47 are 《用户协议》, with 和 at 41 before it and the final 。 at 48 left out.
        spannable.setSpan(userAgreement, 42, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colours exactly the same three ranges as the link spans, so the link text and its green
        // colour stay aligned.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00BF57")), 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00BF57")), 31, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00BF57")), 42, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The range 0 to 48 covers all three link ranges (everything but the final 。) and clears
        // underlining on that text.
        spannable.setSpan(new NoUnderlineSpan(), 0, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subTitle.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, and the
        // links would do nothing.
        subTitle.setMovementMethod(LinkMovementMethod.getInstance());

        ListView contentList = v.findViewById(R.id.content);
        String[] contentData = {
                "为了提供服务收集使用的个人信息：为了实现账户的注册、登录与验证，我们可能需要收集账号、密码、手机号；为了提供服务解决您的需求，我们可能需要收集学历信息和个人工作经历；为了实现交易结算，我们可能需要收集持卡人卡号，持卡人姓名、持卡人身份证号等信息；为了设置个人头像、发送社区动态、完善个人经历，我们可能会使用手机的拍照、录制和相册功能；为了实现安全风控，保障您的账号与数据安全，我们需要收集设备信息（唯一设备标识符IMEI、移动用户识别码IMSI、MAC地址等）、日志信息及其他必要信息。为了向您提供便捷的一键登录功能，我们需要获取您的网络类型、设备信息（含IP地址、设备制造商、设备型号、手机操作系统、SIM卡信息SIM State、SIM卡信息ICCID）",
                "在APP中，提供了注销账号的功能，并在上述协议中包含有相关的投诉渠道。",
                "您可以在相关的页面访问、修改、删除您的个人信息或者管理您的权限。",
                "关于个人信息处理和保护的具体情况，请见我们的《个人信息保护政策》",
                "我们会采用行业内领先的安全技术来保护您的个人信息。"
        };
        // Each string becomes one row of dot_list_item, placed into its item_text view.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.dot_list_item, R.id.item_text, contentData);
        // Clearing the divider and setting its height to zero leaves no separator line between
        // rows.
        contentList.setDivider(null);
        contentList.setDividerHeight(0);
        contentList.setAdapter(adapter);

        Button agree = v.findViewById(R.id.agree);
        Button disagree = v.findViewById(R.id.disagree);
        agree.setOnClickListener(view -> {
            // Dismisses before calling back, so the host's callback runs with the dialog already
            // closing.
            dismiss();
            this.agree.onCall();
        });
        disagree.setOnClickListener(view -> {
            dismiss();
            this.disAgree.onCall();
        });
    }

    public interface Callback {
        void onCall();
    }
}

/*
 * A first-launch consent screen. showIfFirstStart adds it to the main activity only while the
 * shared-preferences flag APP_FIRST_START is unset or true. Once the activity is created, the
 * notice text is parsed from HTML and one bracketed title inside it is made clickable, opening a
 * dialog with the full policy. Pressing the agree button sets the flag to false and then shows
 * FirstStartFragment, so later calls to showIfFirstStart add nothing.
 */
package com.ralvelix.app.ui.start;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.ui.base.MainActivity;

import app.ui.fragment.BaseFragment;

public class TopFragment extends BaseFragment {

    /**
     * ButterKnife fills these fields; they must not be private, because its generated binder
     * assigns them directly.
     */
    @BindView(R.id.tv_content)
    public TextView textView;
    @BindView(R.id.btn_agree)
    public Button agreeButton;

    /**
     * The flag defaults to true when the key is absent, so a fresh install shows this screen. Only
     * start() ever writes false.
     */
    public static void showIfFirstStart(MainActivity mainActivity) {
        if (ThisApp.getSp().getBoolean("APP_FIRST_START", true)) {
            mainActivity.addCenterFragment(new TopFragment(), null);
        }
    }

    /**
     * This override and lazyLoad only delegate to BaseFragment.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @SuppressLint("CheckResult")
    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Html.fromHtml turns each &nbsp; into a single character, so the eight leading ones count
        // toward the 35..41 offsets below. Editing any text before 《隐私政策》 shifts those offsets.
        String string = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;感谢您信任并使用壶兰乡村！我们依据最新的监管要求修订了《隐私政策》请您在点击同意之前仔细阅读并充分理解相关条款，帮助您了解本软件所提供的服务并确认我们对您个人信息的处理规则。<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在您使用的过程中，我们可能会对您的部分个人信息进行收集、使用、存储和共享个人信息的情况，未经您同意，我们不会从第三方获取、共享或向其提供您的信息。我们将不断完善技术和安全管理，保护您的个人信息。如您同意，请点击“同意并继续”开始接受我们的服务。";
        // Html.fromHtml turns <br> into newlines and the entities into characters. Copying the
        // result into a SpannableStringBuilder lets spans be added afterwards.
        SpannableStringBuilder spans = new SpannableStringBuilder(Html.fromHtml(string));
        // characters 35..41 are 《隐私政策》, made clickable to open the full policy
        spans.setSpan(new PrivacyPolicySpan(), 35, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size span is set after the clickable one, and both stay in effect. The true argument
        // makes 12 a dp value. INCLUSIVE_EXCLUSIVE means text inserted at position 0 would also
        // take this size.
        spans.setSpan(new AbsoluteSizeSpan(12, true), 0, spans.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spans);
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan, so the
        // policy dialog would never open.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The class is not static so that onClick can reach the fragment's getContext(). A tap
     * therefore has to come while the fragment is attached.
     */
    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Html.fromHtml keeps non-breaking spaces rather than collapsing them, so the leading
            // &nbsp; run pushes the title to the right.
            SpannableStringBuilder title = new SpannableStringBuilder(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;壶兰乡村平台隐私政策"));
            // The title is set at 13dp, one step above the 12dp used for the message body below.
            title.setSpan(new AbsoluteSizeSpan(13, true), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setTitle(title);
            String string = "&nbsp;&nbsp;&nbsp;&nbsp;本应用尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。但本应用将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供。本应用会不时更新本隐私权政策。 您在同意本应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本应用服务使用协议不可分割的一部分。<br>1. 适用范围<br>(a) 在您注册本应用账号时，您根据本应用要求提供的个人注册信息；<br>(b) 在您使用本应用网络服务，或访问本应用平台网页时，本应用自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据；您了解并同意，以下信息不适用本隐私权政策：<br>(a) 您在使用本应用平台提供的搜索服务时输入的关键字信息；<br>(b) 本应用收集到的您在本应用发布的有关信息数据，包括但不限于参与活动、成交信息及评价详情；<br>(c) 违反法律规定或违反本应用规则行为及本应用已对您采取的措施。<br>2. 信息使用<br>(a)本应用不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和本应用（含本应用关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。<br>(b) 本应用亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何本应用平台用户如从事上述活动，一经发现，本应用有权立即终止与该用户的服务协议。<br>(c) 为服务用户的目的，本应用可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与本应用合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。<br>3. 信息披露</p>在如下情况下，本应用将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：<br>(a) 经您事先同意，向第三方披露；<br>(b)为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；<br>(c) 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；<br>(d) 如您出现违反中国有关法律、法规或者本应用服务协议或相关规则的情况，需要向第三方披露；<br>(e) 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；<br>(f) 在本应用平台上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，本应用有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决。<br>(g) 其它本应用根据法律、法规或者网站政策认为合适的披露。<br>4. 信息存储和交换<br>本应用收集的有关您的信息和资料将保存在本应用及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用收集信息和资料所在地的境外并在境外被访问、存储和展示。<br>5. Cookie的使用<br>(a) 在您未拒绝接受cookies的情况下，本应用会在您的计算机上设定或取用cookies ，以便您能登录或使用依赖于cookies的本应用平台服务或功能。本应用使用cookies可为您提供更加周到的个性化服务，包括推广服务。<br>(b) 您有权选择接受或拒绝接受cookies。您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能无法登录或使用依赖于cookies的本应用网络服务或功能。<br>(c) 通过本应用所设cookies所取得的有关信息，将适用本政策。<br>6. 信息安全<br>(a) 本应用账号均有安全保护功能，请妥善保管您的用户名及密码信息。本应用将通过对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在“完善的安全措施”。<br>(b) 在使用本应用网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是本应用用户名及密码发生泄露，请您立即联络本应用客服，以便本应用采取相应措施。<br>7.本隐私政策的更改<br>(a)如果决定更改隐私政策，我们会在本政策中、本公司网站中以及我们认为适当的位置发布这些更改，以便您了解我们如何收集、使用您的个人信息，哪些人可以访问这些信息，以及在什么情况下我们会透露这些信息。<br>(b)本公司保留随时修改本政策的权利，因此请经常查看。如对本政策作出重大更改，本公司会通过网站通知的形式告知。方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是本应用用户名及密码发生泄露，请您立即联络本应用客服，以便本应用采取相应措施。<br>8.应用所集成的第三方SDK<br>(a) 高德地图：<br>收集数据类型：地理位置信息、设备识别信息<br>使用目的：与位置相关的产品功能，例如获取景点、民宿、农家乐、停车场的位置，可使用导航获取路线、展示地图等。<br>(b) 微信：登录、支付、分享：<br>收集数据类型：设备识别信息<br>使用目的：微信登录、商品微信支付功能、分享功能<br>(c) QQ：登录<br>收集数据类型：设备识别信息<br>使用目的：QQ登录<br>(d) 支付宝：<br>收集数据类型：设备识别信息<br>使用目的：帮助用户在应用内使用支付宝支付功能<br>9.应用所获取的敏感信息的目的、方式及范围<br>相机/摄像头：在您使用扫描二维码功能时我们将请求您是否打开相机，方便您扫描景区提供的二维码进入景点详情介绍页面。<br>相册：在您使用扫描二维码功能时我们将请求您是否允许访问相册，方便您扫描景区提供的二维码进入景点详情介绍页面。<br>地理位置：当您使用位置相关的产品功能，例如获取景点、民宿、农家乐、停车场的位置以及导航路线时，我们将获取您的位置。<br>拨打电话：当您预订农家乐、民宿时，我们将请求启用您拨打电话的功能。<br>音频播放：当您打开景点详情介绍页面时，我们将打开音频播放，播放的内容为景点介绍。<br>视频播放：当您打开景点、民宿、农家乐的详情介绍页面时，我们将播放对应的宣传视频，方便您了解信息。<br>设置：当打开扫一扫功能时，您若拒绝了打开相机或访问相册，我们将请求您是否去设置。<br>用户的设备ID、IMEI：我们的产品基于DCloud uni-app(5+ App/Wap2App)开发，应用运行期间需要收集您的设备唯一识别码（IMEI/android ID/DEVICE_ID/IDFA、SIM 卡 IMSI 信息）以提供统计分析服务，并通过应用启动数据及异常错误日志分析改进性能和用户体验，为用户提供更好的服务。<br>10.开发者名称<br>示例软件工作室";
            // The policy text is parsed the same way, so each <br> becomes a line break in the
            // dialog message.
            SpannableStringBuilder content = new SpannableStringBuilder(Html.fromHtml(string));

            content.setSpan(new AbsoluteSizeSpan(12, true), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setMessage(content);
            builder.setInverseBackgroundForced(true);
            // The only button just dismisses the dialog. Reading the policy records nothing;
            // consent is stored only through the agree button.
            builder.setNegativeButton("确定", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so ClickableSpan's default link colour and underline are never
            // applied. The title is drawn red with no underline.
            ds.setColor(Color.RED);
        }
    }

    /**
     * ButterKnife binds this to a tap on btn_agree.
     */
    @OnClick(R.id.btn_agree)
    public void start() {
        // The flag is written before the next screen is added. apply() saves to disk
        // asynchronously, but the in-memory preferences change at once, so a later
        // showIfFirstStart already sees false.
        ThisApp.getSp().edit().putBoolean("APP_FIRST_START", false).apply();
        getBaseActivity().addCenterFragment(new FirstStartFragment(), null);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // attachToRoot is false because the fragment framework attaches the returned view. Passing
        // parent still lets the layout's params be resolved.
        return inflater.inflate(R.layout.top_fragment, parent, false);
    }
}

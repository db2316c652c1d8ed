/*
 * Builds a fixed, in-memory set of customer-help FAQ groups. Each CommonQA pairs a category title
 * with its list of QA question-and-answer entries. nowDatas assembles five such groups from
 * literal Chinese text covering order cancellation, refunds, product quality, returns and other
 * questions, and returns them in that order. Each call creates new objects and shares no state, so
 * a caller can change the returned list without affecting later calls.
 */
package com.raldavik.feedback.bean;

import java.util.ArrayList;
import java.util.List;

public class CommonQA {
    /**
     * questionTpye holds the category heading. Both fields start null, so a CommonQA made with the
     * default constructor has no entry list until setQas is called.
     */
    String questionTpye;
    List<QA> qas;

    public String getQuestionTpye() {
        return questionTpye;
    }

    public void setQuestionTpye(String questionTpye) {
        this.questionTpye = questionTpye;
    }

    public List<QA> getQas() {
        return qas;
    }

    /**
     * Stores the given list reference itself, not a copy, so later changes the caller makes to
     * that list show through getQas.
     */
    public void setQas(List<QA> qas) {
        this.qas = qas;
    }

    /**
     * Each group is built the same way: create a CommonQA, set its title, fill a fresh list with
     * QA(question, answer) pairs, then attach the list.
     */
    public static List<CommonQA> nowDatas(){
        List<CommonQA> list = new ArrayList<>();

        CommonQA commonQA = new CommonQA();
        commonQA.setQuestionTpye("订单取消问题");
        List<QA> qaList = new ArrayList<>();
        // Answers put "\n" between numbered points, so whatever displays them must honour line
        // breaks to keep the points apart.
        qaList.add(new QA("Q1：为什么我的订单被取消/关闭","① 客户下单30分钟未付款，订单自动关闭\n" +
                "② 商家20分钟不接单，订单自动关闭，且自动退款。\n" +
                "③ 商家拒单，订单立即关闭，且自动退款\n" +
                "④ 接单之后，12小时不发货，订单自动关闭，且自动退款\n" +
                "⑤ 自提订单超过提货时间48小时未核销，订单自动取消并原路退款"));
        qaList.add(new QA("Q2：为什么被商家拒单了？","商家拒单的原因分为以下几种：\n" +
                "①缺货断货②超区无法配送③电话联系不上客户。 \n" +
                "被商家拒单的订单是无法恢复的，建议您稍后重新下单~"));
        qaList.add(new QA("Q3：下错单，如何取消订单？","①若您的订单还未被商家接单，您可打开我的订单详情，点击取消订单即可。\n" +
                "\n" +
                "温馨提示：取消的订单，系统会原路退款"));

        qaList.add(new QA("Q4：订单不小心被我取消了，如何恢复呢？","很遗憾的告诉您，被取消的订单是无法恢复的，您动一动手指重新下一单吧。"));
        commonQA.setQas(qaList);

        CommonQA commonQA1 = new CommonQA();
        commonQA1.setQuestionTpye("退款问题");
        List<QA> qaList1 = new ArrayList<>();
        qaList1.add(new QA("Q1：怎么申请退款？","订单取消后，微信、银行卡、支付宝付款的是系统自动退款的。"));
        qaList1.add(new QA("Q2：钱是退到哪里的？","退款的款项是按您支付的方式原路返回的。"));
        qaList1.add(new QA("Q3：退回来的钱什么时候能到账？","①支付宝余额或者微信零钱包支付的，系统操作退款后1—2个小时到账。\n②银行卡付款，系统操作退款后1—3个工作日到账。\n③信用卡付款，系统操作退款后1—7个工作日到账。"));
        qaList1.add(new QA("Q4：退款未到账怎么办？","①建议您查询支付宝账单或者微信账单。\n" +
                "支付宝：打开支付宝，点击左上角账单查看明细 \n微信：打开微信钱包→零钱明细查看。\n" +
                "②若还是长时间未到账，建议您拨打第三方（银行，支付宝等）客服热线咨询"));
        qaList1.add(new QA("Q5：收不到退款信息怎么办？","①若您退订（TD）过闪示例商城提醒短信，请拨打客服热线4000000000，客服姐姐会帮您解决的哦~ \n②检查示例商城APP的后台推送功能是否打开。设置→通知→示例商城（允许通知）"));
        commonQA1.setQas(qaList1);

        CommonQA commonQA2 = new CommonQA();
        commonQA2.setQuestionTpye("商品质量问题");
        List<QA> qaList2 = new ArrayList<>();
        qaList2.add(new QA("Q1：遇到商品质量/保质期问题，怎么办？","①将收到的有质量问题的商品照片或者订单截图上传到微信公众账号（微信关注 示例商城 公众号），我们的工作人员会尽快帮您处理。 \n②您也可以拨打人工客服电话4000000000，提供您下单的手机号，我们必当竭尽全力为您解决问题 \n温馨提示：一般商品48小时之内接受处理，生鲜类商品24小时内接受处理，超时就无法申请售后处理了哦。感谢您的谅解。"));
        commonQA2.setQas(qaList2);

        CommonQA commonQA3 = new CommonQA();
        commonQA3.setQuestionTpye("退换货说明");
        List<QA> qaList3 = new ArrayList<>();
        qaList3.add(new QA("Q1：七天无理由退换货定义：","2014年3月15号起，新《消费者权益保护法》将正式实施。新消法规定了7天“无理由退货”，是指交易成功之后的七天内可进行无理由退换货\n注意：无理由保障不等于无条件保障"));
        qaList3.add(new QA("Q2：非保障范围有哪些？","1.定制类的、鲜活易腐的、数字化商品、报纸期刊、内衣等商品，以及其他经消费者在购买时确认不宜退货的商品，不适用无理由退货的商品。\n" +
                "2.商品影响二次销售的，如：退换货要求具备商品收到时完整的外包装、配件、吊牌等；购买物品被洗过、穿过、人为破坏或标牌拆卸的不予退。"));
        qaList3.add(new QA("Q3：保障时间是多久？","物流显示签收起七天内"));
        qaList3.add(new QA("Q4：运费如何处理？","非质量问题的，买家个人意愿要求退换货的运费以及卖家第一次发货的运费由申请人承担。（包邮商品除外）"));
        commonQA3.setQas(qaList3);

        CommonQA commonQA4 = new CommonQA();
        commonQA4.setQuestionTpye("其他问题");
        List<QA> qaList4 = new ArrayList<>();
        qaList4.add(new QA("Q1：优惠券使用详情？","详见页面【我的】-【我的优惠】-【优惠券规则说明】"));
        qaList4.add(new QA("Q2：如何查看商家的联系方式？","详见页面【我的】-【全部订单】-点击您所下的订单查看【订单状态】一栏"));
        commonQA4.setQas(qaList4);

        // The order of these adds is the order callers receive: index 0 is the cancellation group
        // and index 4 the miscellaneous one.
        list.add(commonQA);
        list.add(commonQA1);
        list.add(commonQA2);
        list.add(commonQA3);
        list.add(commonQA4);

        return list;
    }

}

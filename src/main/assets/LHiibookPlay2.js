/* The shop page's bridge to the app. ShopWebViewActivity loads this file into each shop page once
   the page has finished loading (as a javascript: URL, so no line comments and every statement ends
   with a semicolon), then registers its values: user_agent, and hiibook_paymethod and
   hiibook_alipaymethod naming its pay methods ("wd.payMethod", "wd.payAliMethod").
   The page pays with LHiibookJSBridge.call("hiibook_alipaymethod", appId, orderInfo, timestamp) or
   call("hiibook_paymethod", appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign).
   The app hands in the user's openid and the pay result; each is kept and handed to the page's
   function on_hiibook_openid / on_hiibook_pay_finish when the page has one.
   The app's share button calls _triggleLHiibookShare, which gives the app the page's hiibook_share
   object {title, description, url, img} as JSON. */
window.LHiibookJSBridge = window.LHiibookJSBridge || {
    values: {},
    regirst: function (name, value) {
        this.values[name] = value;
    },
    get: function (name) {
        return this.values[name];
    },
    call: function (name) {
        var path = this.values[name].split(".");
        var target = window[path[0]];
        return target[path[1]].apply(target, Array.prototype.slice.call(arguments, 1));
    },
    hand: function (name, value) {
        this.values[name] = value;
        var handler = window["on_hiibook_" + name];
        if (typeof handler === "function") {
            handler(value);
        }
    },
    openid: function (openid) {
        this.hand("openid", openid);
    },
    pay_finish: function (json) {
        this.hand("pay_finish", JSON.parse(json));
    }
};
window._triggleLHiibookShare = function () {
    wd._invokTriggleShare(JSON.stringify(window.hiibook_share));
};

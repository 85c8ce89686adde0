(function () {
    if (window.__steInterceptor) return;
    window.__steInterceptor = true;
    var add = EventTarget.prototype.addEventListener;
    EventTarget.prototype.addEventListener = function (type, listener, options) {
        if (/^(touch|mouse|pointer|click)/.test(type) && this.setAttribute) {
            this.setAttribute('data-ste-listener', '1');
        }
        return add.call(this, type, listener, options);
    };
})();

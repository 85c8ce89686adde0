/* The page side of the app's JavaScript bridges (_purple, _app, _store, _storefront, _state,
   _metadata, _print, _appBrowser). Answers come back through the _on... functions with the
   callback id that was passed along. */
(function (window) {
    var purple = window.purple = window.purple || {};
    var callbacks = {};

    function register(callback) {
        var id = window._purple ? window._purple.generateCallbackId() : String(Math.random());
        callbacks[id] = callback;
        return id;
    }

    function answer(id, value) {
        var callback = callbacks[id];
        delete callbacks[id];
        if (typeof callback === 'function') {
            callback(value);
        }
    }

    function listeners(onChange) {
        var list = [];
        return {
            add: function (fn) { list.push(fn); if (list.length === 1) { onChange(true); } },
            remove: function (fn) {
                var i = list.indexOf(fn);
                if (i >= 0) { list.splice(i, 1); if (list.length === 0) { onChange(false); } }
            },
            notify: function (event) { list.slice().forEach(function (fn) { fn(event); }); }
        };
    }

    purple.close = function () { window._purple.closeView(); };
    purple.print = function () { window._print.printWebView(); };
    purple.metadata = { get: function (key) { return window._metadata.getMetadata(key); } };
    purple.state = {
        get: function (key) { return window._state.getState(key); },
        set: function (key, value) { window._state.setState(key, value); }
    };
    purple.appBrowser = {
        getDisplayMode: function () { return window._appBrowser.getDisplayMode(); },
        hasTitleBar: function () { return window._appBrowser.hasTitleBar(); },
        hasControls: function () { return window._appBrowser.hasControls(); },
        hasStatusBar: function () { return window._appBrowser.hasStatusBar(); }
    };

    var connection = listeners(function (on) { window._app.hasConnectionStateListeners(on); });
    var lifecycle = listeners(function (on) { window._app.hasLifecycleListeners(on); });
    purple.app = {
        addConnectionStateListener: connection.add,
        removeConnectionStateListener: connection.remove,
        addLifecycleListener: lifecycle.add,
        removeLifecycleListener: lifecycle.remove,
        openExternally: function (url) { window._app.openExternally(url); },
        _notifyConnectionStateChanged: connection.notify,
        _notifyLifecycleEvent: lifecycle.notify
    };

    purple.store = {
        purchase: function (productId, cb) { window._store.purchase(register(cb), productId); },
        subscribe: function (productId, cb) { window._store.subscribe(register(cb), productId); },
        getSubscriptionCodes: function (cb) { window._store.getSubscriptionCodes(register(cb)); },
        addSubscriptionCodes: function (codes, cb) { window._store.addSubscriptionCodes(register(cb), codes); },
        removeSubscriptionCodes: function (codes, cb) { window._store.removeSubscriptionCodes(register(cb), codes); },
        getPrices: function (productIds, cb) { window._store.getPrices(register(cb), productIds); },
        _onPurchaseFinished: answer,
        _onSubscribeFinished: answer,
        _onSubscriptionCodesLoaded: answer,
        _onSubscriptionCodesAdded: answer,
        _onSubscriptionCodesRemoved: answer,
        _onPricesLoaded: answer
    };

    var issueStates = listeners(function (on) { window._storefront.hasIssueStateListeners(on); });
    purple.storefront = {
        getSubscriptions: function (cb) { window._storefront.getSubscriptions(register(cb)); },
        getPublications: function (cb) { window._storefront.getPublications(register(cb)); },
        getIssues: function (publicationId, cb) { window._storefront.getIssues(publicationId, register(cb)); },
        getIssueStates: function (issueIds, cb) { window._storefront.getIssueStates(issueIds, register(cb)); },
        startDownload: function (issueId) { window._storefront.startDownload(issueId); },
        pauseDownload: function (issueId) { window._storefront.pauseDownload(issueId); },
        deleteIssue: function (issueId, cb) { window._storefront.deleteIssue(issueId, register(cb)); },
        updateStorefront: function (cb) { window._storefront.updateStorefront(register(cb)); },
        addIssueStateListener: issueStates.add,
        removeIssueStateListener: issueStates.remove,
        _onSubscriptionsLoaded: answer,
        _onPublicationsLoaded: answer,
        _onIssuesLoaded: answer,
        _onIssueStatesLoaded: answer,
        _onIssueDeleted: answer,
        _onStorefrontUpdated: answer,
        _notifyIssueStateChanged: issueStates.notify
    };
})(window);

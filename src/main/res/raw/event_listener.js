(function () {
    if (window.__steListener) return;
    window.__steListener = true;
    document.addEventListener('touchstart', function (e) {
        for (var n = e.target; n && n !== document; n = n.parentNode) {
            if (n.getAttribute && (n.getAttribute('data-ste-listener') || n.onclick || n.ontouchstart)) {
                window._enginewebview.downConsumed();
                return;
            }
        }
    }, true);
})();

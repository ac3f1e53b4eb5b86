/*
 * Abandonment tracking, injected by FillrAbandonmentTracking when its toggle is on. It counts the
 * page's form fields and the changes made to them, and when the page is left with changed fields
 * and no form submitted it sends a report to window.fillrAbandonmentJNI.report.
 * Block comments only, every statement ends in a semicolon.
 */
(function () {
    if (window.fillrAbandonment) {
        return;
    }
    var VERSION = '1.0.0';
    var started = Date.now();
    var changed = {};
    var changedBeforeFill = 0;
    var changedAfterFill = 0;
    var submitted = false;
    var reported = false;
    window.fillrAbandonment = true;

    function fields() {
        return document.querySelectorAll('input:not([type=hidden]):not([type=submit]):not([type=button]), select, textarea');
    }

    function fieldKey(el) {
        return el.getAttribute('data-fillr-pop-id') || el.name || el.id || el.outerHTML;
    }

    document.addEventListener('change', function (e) {
        var el = e.target;
        if (!el || !el.tagName || el.getAttribute('data-fillr-filled') === 'true' && !e.isTrusted) {
            return;
        }
        changed[fieldKey(el)] = true;
        if (window.fillrFillId) {
            changedAfterFill++;
        } else {
            changedBeforeFill++;
        }
    }, true);

    document.addEventListener('submit', function () {
        submitted = true;
    }, true);

    function report(type) {
        var changedCount = Object.keys(changed).length;
        if (reported || submitted || changedCount === 0) {
            return;
        }
        reported = true;
        var list = fields();
        var autofilled = 0;
        var ignored = 0;
        var passwords = 0;
        var cards = 0;
        for (var i = 0; i < list.length; i++) {
            var el = list[i];
            var hint = ((el.name || '') + ' ' + (el.id || '') + ' ' + (el.getAttribute('autocomplete') || '')).toLowerCase();
            if (el.getAttribute('data-fillr-filled') === 'true') {
                autofilled++;
            } else if (el.hasAttribute('data-fillr-pop-id')) {
                ignored++;
            }
            if ((el.getAttribute('type') || '').toLowerCase() === 'password') {
                passwords++;
            }
            if (/card|cc-/.test(hint)) {
                cards++;
            }
        }
        window.fillrAbandonmentJNI.report(JSON.stringify({
            id: 'ab-' + started + '-' + Math.floor(Math.random() * 1e6),
            type: type,
            timeOnPage: Math.round((Date.now() - started) / 1000),
            version: VERSION,
            domain: location.hostname,
            path: location.pathname,
            href: location.href,
            autofillUsed: !!window.fillrFillId,
            fill_id: window.fillrFillId || null,
            total: list.length,
            autofilled: autofilled,
            ignored: ignored,
            passwords: passwords,
            cards: cards,
            changedCount: changedCount,
            changedBeforeFill: changedBeforeFill,
            changedAfterFill: changedAfterFill
        }));
    }

    window.addEventListener('pagehide', function () {
        report('pagehide');
    });
    document.addEventListener('visibilitychange', function () {
        if (document.visibilityState === 'hidden') {
            report('hidden');
        }
    });
})();

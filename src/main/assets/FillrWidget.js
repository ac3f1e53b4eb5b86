/*
 * The autofill widget the browser SDK injects into pages. It describes the page's form fields to
 * the app through window.fillrJNI (JSNativeInterface), reports focus, blur, typed values, form
 * changes and page events, and fills the values approved in the profile UI.
 */
var PopWidgetInterface = (function () {
    var VERSION = '1.0.0';
    var viewId = null;
    var nextPopId = 1;
    var observer = null;

    function jni() {
        return window.fillrJNI;
    }

    function isField(el) {
        if (!el || !el.tagName) {
            return false;
        }
        var tag = el.tagName.toLowerCase();
        if (tag === 'select' || tag === 'textarea') {
            return true;
        }
        return tag === 'input' && !/^(hidden|submit|button|reset|image|file|checkbox|radio)$/.test((el.getAttribute('type') || 'text').toLowerCase());
    }

    function fields() {
        var all = document.querySelectorAll('input, select, textarea');
        var out = [];
        for (var i = 0; i < all.length; i++) {
            if (isField(all[i])) {
                out.push(all[i]);
            }
        }
        return out;
    }

    function popId(el) {
        if (!el.getAttribute('data-fillr-pop-id')) {
            el.setAttribute('data-fillr-pop-id', String(nextPopId++));
        }
        return parseInt(el.getAttribute('data-fillr-pop-id'), 10);
    }

    function labelOf(el) {
        var label = el.id ? document.querySelector('label[for="' + el.id + '"]') : null;
        if (!label && el.closest) {
            label = el.closest('label');
        }
        return label ? label.textContent.trim() : '';
    }

    /* The mapping request for the page's fields. */
    function describe() {
        var list = fields();
        var out = [];
        for (var i = 0; i < list.length; i++) {
            var el = list[i];
            var tag = el.tagName.toLowerCase();
            out.push({
                pop_id: popId(el),
                name: el.getAttribute('name') || el.id || '',
                type: tag === 'input' ? (el.getAttribute('type') || 'text').toLowerCase() : tag,
                placeholder: el.getAttribute('placeholder') || '',
                label: labelOf(el)
            });
        }
        return { view_id: viewId, errors: [], fields: out, location: { href: location.href } };
    }

    /* The fields with the values typed into them, keyed by pop id. */
    function valuesPage() {
        var page = describe();
        var values = {};
        var list = fields();
        for (var i = 0; i < list.length; i++) {
            if (list[i].value) {
                values[popId(list[i])] = list[i].value;
            }
        }
        page.values = values;
        return page;
    }

    function pageEvent(name, extra) {
        jni().pageEvent(name, extra ? JSON.stringify(extra) : null, location.href, viewId || '');
    }

    function setValue(el, value) {
        if (el.tagName.toLowerCase() === 'select') {
            var wanted = String(value).toLowerCase();
            var found = false;
            for (var i = 0; i < el.options.length && !found; i++) {
                var option = el.options[i];
                if (option.value.toLowerCase() === wanted || option.text.trim().toLowerCase() === wanted) {
                    el.selectedIndex = i;
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        } else {
            el.value = value;
        }
        el.setAttribute('data-fillr-filled', 'true');
        el.dispatchEvent(new Event('input', { bubbles: true }));
        el.dispatchEvent(new Event('change', { bubbles: true }));
        return true;
    }

    return {
        setViewId: function (id) {
            viewId = String(id);
        },

        setupEvents: function (win) {
            var doc = win.document;
            if (doc.fillrEventsSet) {
                return;
            }
            doc.fillrEventsSet = true;
            doc.addEventListener('focusin', function (e) {
                if (isField(e.target)) {
                    jni().fieldFocussed(viewId);
                }
            }, true);
            doc.addEventListener('focusout', function (e) {
                if (isField(e.target)) {
                    jni().fieldBlurred(viewId);
                }
            }, true);
            doc.addEventListener('click', function (e) {
                var target = e.target;
                pageEvent('page-click', { tag: target.tagName ? target.tagName.toLowerCase() : '', text: (target.textContent || target.value || '').trim().substring(0, 100) });
            }, true);
            doc.addEventListener('submit', function (e) {
                jni().setValues(JSON.stringify(valuesPage()), 'true');
                pageEvent('page-navigation', { action: e.target.action || '', method: e.target.method || 'get' });
            }, true);
            pageEvent('page-load', null);
        },

        version: function () {
            jni().setWidgetVersion(VERSION);
        },

        /* Reports forms added to the page, so that their fields are read again. */
        startMonitor: function () {
            if (observer || !window.MutationObserver) {
                return;
            }
            observer = new MutationObserver(function (mutations) {
                for (var i = 0; i < mutations.length; i++) {
                    var added = mutations[i].addedNodes;
                    for (var j = 0; j < added.length; j++) {
                        var node = added[j];
                        if (node.nodeType === 1 && (isField(node) || (node.querySelector && node.querySelector('input, select, textarea')))) {
                            jni().formMutation(JSON.stringify({ view_id: viewId }));
                            return;
                        }
                    }
                }
            });
            observer.observe(document.body, { childList: true, subtree: true });
        },

        getFields: function () {
            jni().setFields(JSON.stringify(describe()));
        },

        checkFields: function () {
            jni().checkFields(JSON.stringify(describe()));
        },

        /* The in-field prompt: a button under the focused field that starts the fill. */
        showPrompt: function () {
            var field = isField(document.activeElement) ? document.activeElement : fields()[0];
            var old = document.getElementById('fillr-prompt');
            if (old) {
                old.parentNode.removeChild(old);
            }
            if (!field) {
                return;
            }
            var rect = field.getBoundingClientRect();
            var button = document.createElement('div');
            button.id = 'fillr-prompt';
            button.textContent = 'Autofill';
            button.style.cssText = 'position:absolute;z-index:2147483647;padding:6px 12px;background:#2b3a4a;color:#fff;font:14px sans-serif;border-radius:4px;cursor:pointer;';
            button.style.top = (rect.bottom + window.pageYOffset) + 'px';
            button.style.left = (rect.left + window.pageXOffset) + 'px';
            button.addEventListener('mousedown', function (e) {
                e.preventDefault();
            });
            button.addEventListener('click', function () {
                button.parentNode.removeChild(button);
                PopWidgetInterface.getFields();
            });
            document.body.appendChild(button);
        },

        /*
         * Fills the values approved in the profile UI ({"pop id": value}) and reports each
         * field's outcome through setFillResult, with the field's schema path ({"pop id": path})
         * as its param.
         */
        populateWithMappings: function (json, paramsJson) {
            var approved = JSON.parse(json);
            var params = JSON.parse(paramsJson);
            var results = [];
            for (var id in approved) {
                var value = approved[id];
                var el = document.querySelector('[data-fillr-pop-id="' + id + '"]');
                var result = { pop_id: parseInt(id, 10), param: params[id] };
                if (value === null || value === '') {
                    result.mapped_but_no_value = true;
                } else {
                    result.successfully_filled = el !== null && setValue(el, value);
                }
                results.push(result);
            }
            window.fillrFillId = 'fill-' + Date.now();
            jni().setFillResult(JSON.stringify({ fill_id: window.fillrFillId, widget_version: VERSION, fields: results }));
        }
    };
})();

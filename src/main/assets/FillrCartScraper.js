/*
 * The cart scraper the browser SDK injects into pages. start() reads a shopping cart marked up
 * with schema.org microdata or the common cart classes and hands it to
 * window.fillrCartInformationExtractionJNI.cartDetected. Prices are sent in cents.
 */
var FillrCartInformationExtractionInterface = (function () {
    var VERSION = '1.0.0';
    var viewId = null;

    function first(root, selectors) {
        return root.querySelector(selectors);
    }

    function text(el) {
        if (!el) {
            return null;
        }
        return (el.getAttribute('content') || el.value || el.textContent || '').trim();
    }

    /* "$1,299.50" gives 129950; no digits gives null. */
    function cents(value) {
        if (value === null) {
            return null;
        }
        var digits = value.replace(/[^0-9.]/g, '');
        if (!/[0-9]/.test(digits)) {
            return null;
        }
        return Math.round(parseFloat(digits) * 100);
    }

    function currency() {
        var el = first(document, '[itemprop="priceCurrency"]');
        if (el) {
            return text(el);
        }
        var price = text(first(document, '[itemprop="price"], .price, .cart-total')) || '';
        var symbols = { '$': 'USD', '\u20ac': 'EUR', '\u00a3': 'GBP', '\u00a5': 'JPY' };
        for (var symbol in symbols) {
            if (price.indexOf(symbol) >= 0) {
                return symbols[symbol];
            }
        }
        return '';
    }

    function scrape() {
        var rows = document.querySelectorAll('[itemtype$="Product"], .cart-item');
        var products = [];
        for (var i = 0; i < rows.length; i++) {
            var row = rows[i];
            var link = first(row, 'a[href]');
            var image = first(row, 'img[src]');
            var quantity = text(first(row, '[itemprop="quantity"], .quantity, input[name*="qty"], input[name*="quantity"]'));
            var product = {
                name: text(first(row, '[itemprop="name"], .name, .product-name')),
                url: link ? link.href : null,
                image_url: image ? image.src : null,
                item_price: cents(text(first(row, '[itemprop="price"], .price'))),
                line_total: cents(text(first(row, '.line-total')))
            };
            if (quantity !== null) {
                product.quantity = parseInt(quantity, 10);
            }
            /* Unknown values are left out rather than sent as null. */
            for (var key in product) {
                if (product[key] === null) {
                    delete product[key];
                }
            }
            products.push(product);
        }
        var cart = {
            view_id: viewId,
            page_url: location.href,
            version: VERSION,
            currency: currency(),
            products: products
        };
        var total = cents(text(first(document, '[itemprop="totalPrice"], .cart-total')));
        if (total !== null) {
            cart.cart_total = total;
        }
        return cart;
    }

    return {
        setViewId: function (id) {
            viewId = String(id);
        },

        /* Sends the cart when the page holds one. */
        start: function () {
            var cart = scrape();
            if (cart.products.length > 0) {
                window.fillrCartInformationExtractionJNI.cartDetected(JSON.stringify(cart));
            }
        }
    };
})();

// Shared by the app's H5 pages. bridge(name, args...) calls the screen's JavaScript interface
// (window.androidHandler) and shows what it returns; the functions below it are the ones the
// screens call on the page (getCurrentTitle, isItemEditable, showEditType, receiveCarNumber).
function bridge(name) {
    var args = Array.prototype.slice.call(arguments, 1);
    var out = document.getElementById('out');
    var h = window.androidHandler;
    if (!h || typeof h[name] !== 'function') {
        out.textContent = name + '：本页面不提供';
        return null;
    }
    var result = h[name].apply(h, args);
    out.textContent = name + '：' + (result === undefined ? '已调用' : result);
    return result;
}

// Fills the page on load: the area the screen passed in the URL, and one button a bridge method
// ([method, label, args...] each).
function page(methods) {
    var area = document.getElementById('area');
    if (area) area.textContent = param('area') + ' ' + param('bgcode');
    var box = document.getElementById('buttons');
    methods.forEach(function (m) {
        var b = document.createElement('button');
        b.textContent = m[1];
        b.onclick = function () { bridge.apply(null, [m[0]].concat(m.slice(2))); };
        box.appendChild(b);
    });
}

function param(name) {
    var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}

function getCurrentTitle() {
    return document.title;
}

// null when the page has nothing to edit; the web screen shows its edit button otherwise
function isItemEditable() {
    return document.body.getAttribute('data-editable');
}

function showEditType() {
    document.getElementById('edit').style.display = 'block';
}

function receiveCarNumber(number) {
    document.getElementById('car').textContent = number;
}

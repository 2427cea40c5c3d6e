// Stands in for the shared page script that the app config's shared_jsapi_url names (the live one is not available):
// it tells the app's bridges (webPagelistener, mobile) of the page: its height, introduction and share image, and image taps.
(function () {
	if (!window.webPagelistener || !window.mobile)
		return;
	var images = document.getElementsByTagName('img'), urls = [], intro = document.querySelector('meta[name=description]');
	for (var i = 0; i < images.length; i++) {
		urls.push(images[i].src);
		images[i].onclick = (function (n) {
			return function () {
				webPagelistener.openImage(urls, n);
			};
		})(i);
		images[i].addEventListener('load', function () {
			mobile.onGetWebContentHeight();
		});
	}
	webPagelistener.getContentHeight(String(document.body.scrollHeight));
	intro = intro ? intro.content : document.querySelector('p') ? document.querySelector('p').textContent : '';
	webPagelistener.getArticleIntroduce(intro.trim());
	if (urls.length)
		webPagelistener.getSocialShareImage(urls[0]);
})();

// Posts the licence string to the filter's register method and follows its answer.
document.getElementById('register').onclick = function () {
	var contextPath = document.body.getAttribute('data-context-path');
	var body = 'licenseStr=' + encodeURIComponent(document.getElementById('licenseStr').value);
	fetch(contextPath + '/license/?m=register', {
		method: 'POST',
		headers: {'Content-Type': 'application/x-www-form-urlencoded'},
		body: body
	}).then(function (res) {
		return res.json();
	}).then(function (result) {
		document.getElementById('msg').textContent = result.msg;
		if (result.status === '0') {
			location.href = contextPath + result.redirectPage;
		}
	});
};
